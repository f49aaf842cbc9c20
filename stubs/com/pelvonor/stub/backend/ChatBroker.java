/*
 * Stands in for the app's chat server: the MQTT broker whose address the API hands out in the user
 * info "chat_server_data" (model ChatServerData, read by thridparty/LMQ/MqttReceiver). It is a
 * served Moquette broker on 127.0.0.1 at a free port, with nothing kept on disk and no telemetry.
 * A client logs in with its user id as user name and its API token as password.
 */
package com.pelvonor.stub.backend;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ChatBroker {

    /** The name the backend itself publishes under. */
    private static final String BACKEND_CLIENT_ID = "stand-in-backend";

    private final Server server = new Server();
    /** topic filter -> ids of the clients subscribed to it now. */
    private final Map<String, Set<String>> subscribers = new ConcurrentHashMap<>();

    ChatBroker(IAuthenticator authenticator) throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "0");
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "false");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        // one thread, so subscribe and unsubscribe are seen in the order they came
        config.setProperty("intercept.thread_pool.size", "1");
        server.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stand-in-subscriptions";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscribers.computeIfAbsent(msg.getTopicFilter(), k -> ConcurrentHashMap.newKeySet()).add(msg.getClientID());
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                subscribers.getOrDefault(msg.getTopicFilter(), Collections.emptySet()).remove(msg.getClientID());
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage msg) {
                dropClient(msg.getClientID());
            }

            @Override
            public void onConnectionLost(InterceptConnectionLostMessage msg) {
                dropClient(msg.getClientID());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }), null, authenticator, null);
    }

    /** host:port, the form ChatServerData.server has ("tcp://" is put in front by MqttReceiver). */
    String address() {
        return "127.0.0.1:" + server.getPort();
    }

    private void dropClient(String clientId) {
        for (Set<String> clients : subscribers.values()) {
            clients.remove(clientId);
        }
    }

    /** True while some client is subscribed to exactly this topic. */
    boolean hasSubscriber(String topic) {
        return !subscribers.getOrDefault(topic, Collections.emptySet()).isEmpty();
    }

    void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
                .build(), BACKEND_CLIENT_ID);
    }

    void stop() {
        server.stopServer();
    }
}
