/*
 * Parses hand-written JSON with fastjson into the chat models and reads each value back through
 * the getters, so a renamed key or a changed field type fails here. Each test builds its own input
 * and shares no state with the others, so the tests run in any order. The user case puts all the
 * nested config objects in one document. The set case depends on how User defines equals and
 * hashCode. The last two cases cover PayResult's map constructor and one CreateInType value.
 */
package com.pelvonor.chat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.thridparty.pay.PayResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/**
 * The models are filled by fastjson from the server's JSON under the keys the code reads; these
 * fill a few of the ones the start-up, chat and gift jobs depend on and read them back the way
 * their users do.
 */
public class ModelJsonTest {

    /**
     * A single document fills every nested object at once, so if one key goes missing, a getter
     * chain below returns a default or throws on a null object.
     */
    @Test
    public void userInfoFillsTheNestedSettingsUserHelperStores() {
        // Some numbers arrive quoted ("level", "end_at", "filter", "mass") and others bare. The
        // assertions pin the type each getter returns: level stays the string "2", while
        // need_locate_permit is the int 1.
        String json = "{\"uid\":5,\"nickname\":\"amy\","
                + "\"vip_data\":{\"level\":\"2\",\"end_at\":\"1700000000\"},"
                + "\"sys_config\":{\"first_menu\":\"live\",\"show_chat_price\":\"1\",\"need_locate_permit\":1},"
                + "\"user_setting\":{\"voice_notice\":1,\"show_location\":0},"
                + "\"display_config\":{\"nearby_mass_send\":1,"
                + "\"index\":{\"menu\":{\"first\":2,\"label\":[\"a\",\"b\"]},\"dating\":{\"on\":1}},"
                + "\"near\":{\"menu\":[{\"name\":\"distance\",\"label\":\"near\",\"filter\":\"0\",\"mass\":\"1\"}]}},"
                + "\"pay_config\":{\"id\":3,\"checked_id\":1,\"list\":[{\"rmb\":6,\"coin\":600,\"intro\":\"+60\"}],\"vip\":[\"1\",\"3\"]}}";

        User user = JSON.parseObject(json, User.class);

        assertEquals("2", user.getVip_data().getLevel());
        assertEquals("1700000000", user.getVip_data().getEnd_at());
        assertEquals("live", user.getSys_config().getFirst_menu());
        assertEquals("1", user.getSys_config().getShow_chat_price());
        assertEquals(1, user.getSys_config().getNeed_locate_permit());
        assertEquals(1, user.getUser_setting().getVoice_notice());
        assertEquals(1, user.getDisplay_config().getNearby_mass_send());
        // index.menu is a single object, while near.menu is an array of objects, so the two menu
        // getters return different shapes.
        assertEquals(2, user.getDisplay_config().getIndex().getMenu().getFirst());
        assertEquals(Arrays.asList("a", "b"), user.getDisplay_config().getIndex().getMenu().getLabel());
        // Only the presence of dating is checked; its on flag is never read back.
        assertNotNull(user.getDisplay_config().getIndex().getDating());
        // near.menu's first entry is read through the nested MenuBean type, and its filter and
        // mass stay strings.
        DisplayConfig.NearBean.MenuBean tab = user.getDisplay_config().getNear().getMenu().get(0);
        assertEquals("distance", tab.getName());
        assertEquals("0", tab.getFilter());
        assertEquals("1", tab.getMass());
        assertEquals(3, user.getPay_config().getId());
        assertEquals(1, user.getPay_config().getChecked_id());
        assertEquals(6, user.getPay_config().getList().get(0).getRmb());
        assertEquals(600L, user.getPay_config().getList().get(0).getCoin());
        // vip is a list of strings, so its second entry is the text "3", not a number.
        assertEquals("3", user.getPay_config().getVip().get(1));
    }

    /** Two answers about the same user are one user, in a set as with equals. */
    @Test
    public void usersWithTheSameUidAreOneInASet() {
        // Same uid, different nickname: the set below keeps one element, so the two parsed users
        // compare equal with matching hash codes despite the nickname.
        User first = JSON.parseObject("{\"uid\":5,\"nickname\":\"amy\"}", User.class);
        User again = JSON.parseObject("{\"uid\":5,\"nickname\":\"amy2\"}", User.class);
        assertEquals(1, new HashSet<>(Arrays.asList(first, again)).size());
    }

    @Test
    public void giftListAndBrokerDataComeBackUnderTheNamesTheirUsersRead() {
        // id and pack stay strings, price is read as a number, and combo's 1 becomes the boolean
        // true behind isCombo.
        GiftList giftList = JSON.parseObject("{\"gift_list\":[{\"id\":\"12\",\"name\":\"rose\",\"filename\":\"g/12.png\","
                + "\"price\":100,\"pack\":\"0\",\"combo\":1,\"luck\":0,\"send_number\":[1,10,99]}]}", GiftList.class);
        GiftList.GiftItem gift = giftList.getGift_list().get(0);
        assertEquals("12", gift.getId());
        assertEquals("rose", gift.getName());
        assertEquals(100L, gift.getPrice());
        assertEquals("0", gift.getPack());
        assertTrue(gift.isCombo());
        assertEquals(Arrays.asList(1, 10, 99), gift.getSend_number());
        // The request code is the same word as the JSON key that holds the list.
        assertEquals("gift_list", GiftList.REQUEST_CODE);

        // The chat server's connection data: address, credentials, client id and a list of topic
        // names, all kept as plain strings.
        ChatServerData server = JSON.parseObject("{\"server\":\"localhost:1883\",\"username\":\"u5\","
                + "\"password\":\"pw\",\"client_id\":\"c5\",\"topic\":[\"user/5\",\"room/9\"]}", ChatServerData.class);
        assertEquals("localhost:1883", server.getServer());
        assertEquals("u5", server.getUsername());
        assertEquals("pw", server.getPassword());
        assertEquals("c5", server.getClient_id());
        assertEquals(Arrays.asList("user/5", "room/9"), server.getTopic());

        // The balance at the top is a string, while each row's coins is signed and read as a long,
        // so -100 survives parsing.
        Coin_log_list log = JSON.parseObject("{\"coins\":\"1200\",\"coin_log_list\":[{\"type_text\":\"gift\",\"created_at\":1700000000,"
                + "\"coins\":-100,\"has_coins\":\"1200\",\"custom_text\":{\"text\":\"to [##]\",\"custom\":[{\"title\":\"(bob)\","
                + "\"params\":{\"id\":\"7\"}}]}}]}", Coin_log_list.class);
        Coin_log_list.CoinLogBean row = log.getCoin_log_list().get(0);
        assertEquals("1200", log.getCoins());
        assertEquals(-100L, row.getCoins());
        assertEquals(1700000000L, row.getCreated_at());
        // The text is kept verbatim, marker included, and each custom entry carries a title plus a
        // params object whose id comes back as the string "7".
        assertEquals("to [##]", row.getCustom_text().getText());
        assertEquals("(bob)", row.getCustom_text().getCustom().get(0).getTitle());
        assertEquals("7", row.getCustom_text().getCustom().get(0).getParams().getId());
    }

    @Test
    public void payResultReadsTheAlipayMapByItsKeys() {
        // PayResult takes a map of strings and reads it by the keys resultStatus, result and memo;
        // result stays raw JSON text and is not parsed further.
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", "9000");
        map.put("result", "{\"code\":\"10000\"}");
        map.put("memo", "ok");
        PayResult paid = new PayResult(map);
        assertEquals("9000", paid.getResultStatus());
        assertEquals("{\"code\":\"10000\"}", paid.getResult());
        assertEquals("ok", paid.getMemo());

        // An empty map gives a null status rather than an exception, so a missing key reads as
        // null.
        assertNull(new PayResult(new HashMap<String, String>()).getResultStatus());
    }

    @Test
    public void roomCreatedInIsTheTextTheHomepageForwards() {
        // HomepageActivity passes created_in on only when it is exactly "room".
        assertEquals("room", CreateInType.ROOM.getValue());
    }
}
