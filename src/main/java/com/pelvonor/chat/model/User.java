/*
 * Holds one account's data as plain private fields, each exposed through a getter and setter that
 * only read or assign, with no checks or conversions. Many fields hold other model objects or
 * lists of nested User instances, so one instance can carry a tree of related accounts, each with
 * its own lists. Identity rests on uid alone through equals and hashCode, so lists and hash-based
 * collections of User match entries by uid rather than by reference. Some list fields start as
 * empty ArrayLists and others start null, so readers must know which kind they are reading; no
 * call order is required.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The class is Serializable but declares no serialVersionUID, so the runtime derives one from the
 * class structure. Adding or removing fields or non-private methods changes that value, and bytes
 * written with the old layout then fail to deserialize with InvalidClassException. Writing an
 * instance succeeds only when every non-null object reachable from its fields is itself
 * serializable, including each nested User in its lists.
 */
@SuppressWarnings("serial")
public class User implements Serializable {

    /**
     * uid is the only field equals and hashCode look at. Two instances with the same uid compare
     * equal even when every other field differs. Its default is 0, so two instances that never had
     * setUid called are equal to each other.
     */
    private int uid;
    /**
     * The fields below have no initializer unless one is shown: object and String fields start
     * null and numeric fields start at 0 until a setter runs.
     */
    private String token;
    private String nickname;
    private String now_nickname;
    private int gender;
    private String avatar;
    private String now_avatar;
    private int age;
    private String sign;
    private String introduction;
    /**
     * Two separate room fields exist side by side. roomid is reached only through getRoomId and
     * setRoomId, and room_id only through getRoom_id and setRoom_id. Writing one leaves the other
     * untouched, so code that sets through one accessor and reads through the other gets null.
     */
    private String roomid;
    private String room_id;
    private long end_at;
    /**
     * coins and money are long, so they hold values beyond the int range of 2,147,483,647; this
     * class does no arithmetic on them and never checks for negative values.
     */
    private long coins;
    private long money;
    private String in_room;
    private String in_room_text;
    private int is_staff;
    private long last_online_at;
    /**
     * Nested model objects such as vip_data, ward_data, today_stat and view_new have no
     * initializer and stay null until their setters run, unlike auth further down, which starts as
     * a new instance.
     */
    private Vip_data vip_data;
    private String ward_count;
    private Ward_data ward_data;
    /**
     * ward_list and to_ward_list start null, unlike avatar_list and the other lists that get an
     * empty ArrayList below, so callers must null-check before iterating. Because User.equals
     * compares uid, contains or indexOf on these lists finds any entry with the same uid even when
     * it is a different instance.
     */
    private ArrayList<User> ward_list;
    private String to_ward_count;
    private ArrayList<User> to_ward_list;
    private String gift_log_count;
    private String send_gift_log_count;
    /**
     * The gift lists start null, and their counts are kept apart as Strings in gift_log_count and
     * send_gift_log_count. Nothing here keeps a list and its count in step: storing a list of
     * three entries leaves the count string as it was.
     */
    private ArrayList<GiftLogList.GiftLogListBean> gift_log_list;
    private ArrayList<GiftLogList.GiftLogListBean> send_gift_log_list;
    private Today_stat today_stat;
    /**
     * vip_level_data, ward_level_data and my_icon also start null, so an absent value and an empty
     * list are different states here.
     */
    private ArrayList<Vip_level_data> vip_level_data;
    private ArrayList<Ward_level_data> ward_level_data;
    private ArrayList<MyIcon> my_icon;
    private ViewNew view_new;
    private String view_at_text;

    /**
     * These three lists start empty, so their getters return a non-null list until a setter stores
     * null. Each setter swaps in the caller's list reference rather than copying elements into the
     * existing one.
     */
    private ArrayList<Avatar> avatar_list = new ArrayList<>();
    private ArrayList<Photo> photo_list = new ArrayList<>();
    private ArrayList<Video> video_list = new ArrayList<>();
    private String imgthumb_domain;
    private String domain;
    private String file_domain;
    private int birthday;
    private int birthday_type;
    private int live_next_level;
    private int is_auth;
    private int is_fav;

    /**
     * tag_list and display_contact start empty; display_contact holds bare strings with no
     * checking of their content.
     */
    private ArrayList<Tag> tag_list = new ArrayList<>();
    private ArrayList<String> display_contact = new ArrayList<>();
    /**
     * The three contact gift fields share one type and are independent of one another. Nothing in
     * this class links any of them to the matching detail_ field below.
     */
    private Contact_gift qq_gift;//换取QQ号
    private Contact_gift wechat_gift;//换取微信号
    private Contact_gift phone_gift;//换取手机号
    /**
     * Every detail_ field is a String, height and weight included, so any format the source
     * supplies is kept as-is and nothing here parses or validates it.
     */
    private String detail_height;//身高
    private String detail_love;//感情经历
    private String detail_mate;//理想型
    private String detail_mate_require;//另一半要求
    private String detail_phone;//手机号码
    private String detail_qq;//qq号码
    private String detail_sex;//性经历
    private String detail_wechat;//微信号码
    private String detail_weight;//体重
    private String constellation;//星座
    private String province;//地区-省
    private String city;//地区-市
    /**
     * dynamic_list and dynamic_photo_list start empty, but dynamic_count further down is a
     * separate int and is not derived from their sizes: a list of five entries and a count of 0
     * can coexist.
     */
    private ArrayList<Dynamic> dynamic_list = new ArrayList<>();
    private ArrayList<Image> dynamic_photo_list = new ArrayList<>();
    /**
     * job_list starts null while job is a separate String; setting one does not update the other.
     */
    private ArrayList<Job> job_list;
    private String job;//职业
    private String phone;//手机号码
    /**
     * auth is the only nested model object created up front, so getAuth returns a non-null value
     * until setAuth stores null. Each User builds its own Auth, so instances never share this
     * default.
     */
    private Auth auth = new Auth();
    private ArrayList<String> auth_bank_list = new ArrayList<>();
    private User_setting user_setting;//聊天设置
    private int live_level;
    private String staff_uid;
    private int wealth_level;
    private int wealth_next_level;//距下一财富等级
    private int wealth_next_level_progress;//财富升级打榜日收取百分比
    private long wealth_next_level_need_coins;//距下一财富等级所需金币
    private int live_next_level_progress;//主播升级打榜日收取百分比
    private long live_next_level_need_money;//距下一主播等级所需钱包
    private Auth_video auth_video;
    /**
     * Although the existing comment calls room_notice a bool of 0 or 1, the field is a String.
     * Checks must compare it with a string such as "1" or parse it first, and a null value has to
     * be handled before parsing.
     */
    private String room_notice;//直播间 公告： bool 0=无 1=有
    private String room_notice_content;//直播间 公告内容
    private long start_at;
    /**
     * These one-to-one lists start empty, and each element is a full User compared by uid.
     */
    private ArrayList<User> list_1to1 = new ArrayList<>();
    private ArrayList<User> list_1to1_history = new ArrayList<>();
    private String room_cover;
    private String room_background;
    private String room_enter_cover;
    /**
     * live_list, live_list_history and near start empty. is_online is a String, not an int flag,
     * so it needs string comparison.
     */
    private ArrayList<User> live_list = new ArrayList<>();
    private String is_online;
    private ArrayList<User> live_list_history = new ArrayList<>();
    private ArrayList<User> near = new ArrayList<>();
    /**
     * st_asgeojson, meter and distance_text are independent strings. This class never derives
     * meter or distance_text from st_asgeojson; each is set on its own.
     */
    private String st_asgeojson;
    private String meter;
    private String distance_text;
    private int online_count;
    /**
     * gift_money is an int, unlike the long money and coin fields, so values above 2,147,483,647
     * do not fit.
     */
    private int gift_money;
    /**
     * Fields ending in _at do not share one type. end_at, start_at and last_online_at are long;
     * live_start_at, gender_at and salary_at are int; state_at and viewed_at are String. Values
     * cannot be moved between them without conversion.
     */
    private int gender_at;
    private String state_at;
    private int salary_at;
    private int live_start_at;
    private String viewed_at;
    private int state;
    private int is_black;
    private int in_black;
    private RoomAnnounce ann;
    /**
     * All five price fields are long and are stored exactly as set; no price is computed from
     * another here.
     */
    private long photo_price;
    private long video_price;
    private long voice_chat_price;
    private long video_chat_price;
    private long text_chat_price;
    private long voice_chat_money;
    private long video_chat_money;
    private String tls_sign;
    private String status;
    /**
     * rmb and rmb_rate are both long. Nothing here multiplies or divides one by the other, so any
     * conversion between them happens in calling code.
     */
    private long rmb;
    private long rmb_rate;
    private WithdrawInfo withdraw_info;
    private int relation_score;
    private String live_play_url;
    private String live_push_url;
    private Msg_top_ann msg_top_ann;
    private String last_online_at_text;
    private String created_at_text;
    /**
     * These counts are plain ints set independently of fav_list, follow_list and friend_list. A
     * follow_count of 10 beside an empty follow_list is a valid state here.
     */
    private int dynamic_count;//动态的数量
    private int video_count;//视频的数量
    private int photo_count;//照片数量
    private int fav_count;//喜欢的数量
    private int follow_count;//关注的数量
    private int friend_count;//朋友的数量
    private String background;
    private String chat_background;
    private PayConfig pay_config;
    private ArrayList<String> sys_pay_type;
    /**
     * The explicit 0 matches Java's default for int, so these three fields start at 0 just like
     * the other int flags that have no initializer.
     */
    private int can_lock = 0;
    private int can_stop_live = 0;
    private int is_new = 0;//是否显示关注好友中的new标签
    private String remark_name;//主播备注名

    /**
     * These three lists start empty. Each element is a User, so removing an entry with
     * List.remove(Object) drops the first element whose uid matches.
     */
    private ArrayList<User> fav_list = new ArrayList<>();// 点赞列表
    private ArrayList<User> follow_list = new ArrayList<>();// 关注列表
    private ArrayList<User> friend_list = new ArrayList<>();// 朋友列表
    private int need_full_auth;// 需要认证直播 0 否 1 是
    private DisplayConfig display_config;
    /**
     * last_pay_list starts null, unlike the empty lists above it.
     */
    private ArrayList<String> last_pay_list;
    private int dating_more_card;
    private int dating_time_display;
    private int dating_loading_display;//约会时显示加载动画开关
    private SysConfig sys_config;//app通用
    private String room_chat_server;//服务器地址
    private IndexDating index_dating;
    private IndexLive index_live;
    private IndexLiveList index_live_list;
    private IndexNear index_near;
    /**
     * voice_room_list starts empty like most other lists.
     */
    private ArrayList<VoiceRoom> voice_room_list = new ArrayList<>();

    //来电弹框可以点击文字，2是点击，可以跳转或其他操作
    private List<String> enable_click;//来电弹框可以点击文字，2是点击
    private int show_live_level;//为1时引导客户下载ios主播端
    private int is_show;
    private String button_click;//点击客户显示按钮，跳转
    private String button_text;//点击客户显示按钮文字
    private String prize_text;//中奖率
    private long score;//代金券
    private String view_count;//访客数量
    private ShowCaptcha show_captcha;//验证码
    /**
     * live_list_config and dating_loading_text are typed as List and start null, and white_domain
     * is typed as Set. Its contains behaviour and iteration order depend on the implementation
     * handed to setWhite_domain, and duplicate strings collapse into one entry.
     */
    private List<LiveListConfigBean> live_list_config;
    private Set<String> white_domain;//支持的主播域名列表
    private List<String> dating_loading_text;

    public int getUid() {
        return uid;
    }

    /**
     * uid is also the hash code. Changing it after an instance is put in a HashSet or used as a
     * HashMap key leaves the instance in the wrong bucket, and lookups by an equal User then miss
     * it.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNow_nickname() {
        return now_nickname;
    }

    public void setNow_nickname(String now_nickname) {
        this.now_nickname = now_nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNow_avatar() {
        return now_avatar;
    }

    public void setNow_avatar(String now_avatar) {
        this.now_avatar = now_avatar;
    }

    public long getLast_online_at() {
        return last_online_at;
    }

    public void setLast_online_at(long last_online_at) {
        this.last_online_at = last_online_at;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Reads roomid, the field without an underscore, which is separate from the room_id returned
     * by getRoom_id.
     */
    public String getRoomId() {
        return roomid;
    }

    /**
     * Despite its parameter name, this writes roomid, not room_id, so getRoom_id will not return
     * the value stored here.
     */
    public void setRoomId(String room_id) {
        this.roomid = room_id;
    }

    public String getRoom_id() {
        return room_id;
    }

    /**
     * Writes only room_id; getRoomId keeps returning whatever setRoomId last stored.
     */
    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public String getIn_room_text() {
        return in_room_text;
    }

    public void setIn_room_text(String in_room_text) {
        this.in_room_text = in_room_text;
    }

    public int getIs_staff() {
        return is_staff;
    }

    public void setIs_staff(int is_staff) {
        this.is_staff = is_staff;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    public String getWard_count() {
        return ward_count;
    }

    public void setWard_count(String ward_count) {
        this.ward_count = ward_count;
    }

    /**
     * Returns the stored list itself, null until set. Adding or removing through the result
     * changes this instance's state directly.
     */
    public ArrayList<User> getWard_list() {
        return ward_list;
    }

    /**
     * Stores the caller's list reference, so later changes made by the caller through its own
     * reference show up through getWard_list.
     */
    public void setWard_list(ArrayList<User> ward_list) {
        this.ward_list = ward_list;
    }

    public String getTo_ward_count() {
        return to_ward_count;
    }

    public void setTo_ward_count(String to_ward_count) {
        this.to_ward_count = to_ward_count;
    }

    public ArrayList<User> getTo_ward_list() {
        return to_ward_list;
    }

    public void setTo_ward_list(ArrayList<User> to_ward_list) {
        this.to_ward_list = to_ward_list;
    }

    public Today_stat getToday_stat() {
        return today_stat;
    }

    public void setToday_stat(Today_stat today_stat) {
        this.today_stat = today_stat;
    }

    /**
     * May return null, since vip_level_data has no initializer.
     */
    public ArrayList<Vip_level_data> getVip_level_data() {
        return vip_level_data;
    }

    public void setVip_level_data(ArrayList<Vip_level_data> vip_level_data) {
        this.vip_level_data = vip_level_data;
    }

    public ArrayList<Ward_level_data> getWard_level_data() {
        return ward_level_data;
    }

    public void setWard_level_data(ArrayList<Ward_level_data> ward_level_data) {
        this.ward_level_data = ward_level_data;
    }

    public ArrayList<MyIcon> getMy_icon() {
        return my_icon;
    }

    public void setMy_icon(ArrayList<MyIcon> my_icon) {
        this.my_icon = my_icon;
    }

    public ViewNew getView_new() {
        return view_new;
    }

    public void setView_new(ViewNew view_new) {
        this.view_new = view_new;
    }

    public String getView_at_text() {
        return view_at_text;
    }

    public void setView_at_text(String view_at_text) {
        this.view_at_text = view_at_text;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public int getWealth_next_level_progress() {
        return wealth_next_level_progress;
    }

    public void setWealth_next_level_progress(int wealth_next_level_progress) {
        this.wealth_next_level_progress = wealth_next_level_progress;
    }

    public long getWealth_next_level_need_coins() {
        return wealth_next_level_need_coins;
    }

    public void setWealth_next_level_need_coins(long wealth_next_level_need_coins) {
        this.wealth_next_level_need_coins = wealth_next_level_need_coins;
    }

    /**
     * Non-null by default because avatar_list starts empty; it can return null only after
     * setAvatar_list(null).
     */
    public ArrayList<Avatar> getAvatar_list() {
        return avatar_list;
    }

    /**
     * Replaces the list reference. Passing null discards the empty default, and later
     * getAvatar_list callers must then cope with null.
     */
    public void setAvatar_list(ArrayList<Avatar> avatar_list) {
        this.avatar_list = avatar_list;
    }

    public ArrayList<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(ArrayList<Photo> photo_list) {
        this.photo_list = photo_list;
    }

    public ArrayList<Video> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(ArrayList<Video> video_list) {
        this.video_list = video_list;
    }

    public String getImgthumb_domain() {
        return imgthumb_domain;
    }

    public void setImgthumb_domain(String imgthumb_domain) {
        this.imgthumb_domain = imgthumb_domain;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getFile_domain() {
        return file_domain;
    }

    public void setFile_domain(String file_domain) {
        this.file_domain = file_domain;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public int getBirthday_type() {
        return birthday_type;
    }

    public void setBirthday_type(int birthday_type) {
        this.birthday_type = birthday_type;
    }

    public int getLive_next_level() {
        return live_next_level;
    }

    public void setLive_next_level(int live_next_level) {
        this.live_next_level = live_next_level;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public int getIs_fav() {
        return is_fav;
    }

    /**
     * Returns the live list, empty by default, so callers can add tags to it without calling
     * setTag_list.
     */
    public ArrayList<Tag> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<Tag> tag_list) {
        this.tag_list = tag_list;
    }


    public ArrayList<String> getDisplay_contact() {
        return display_contact;
    }

    public void setDisplay_contact(ArrayList<String> display_contact) {
        this.display_contact = display_contact;
    }


    /**
     * Returns null until setQq_gift runs; the three contact gift getters behave the same way.
     */
    public Contact_gift getQq_gift() {
        return qq_gift;
    }

    public void setQq_gift(Contact_gift qq_gift) {
        this.qq_gift = qq_gift;
    }

    public Contact_gift getWechat_gift() {
        return wechat_gift;
    }

    public void setWechat_gift(Contact_gift wechat_gift) {
        this.wechat_gift = wechat_gift;
    }

    public Contact_gift getPhone_gift() {
        return phone_gift;
    }

    public void setPhone_gift(Contact_gift phone_gift) {
        this.phone_gift = phone_gift;
    }

    public String getDetail_height() {
        return detail_height;
    }

    public void setDetail_height(String detail_height) {
        this.detail_height = detail_height;
    }

    public String getDetail_love() {
        return detail_love;
    }

    public void setDetail_love(String detail_love) {
        this.detail_love = detail_love;
    }

    public String getDetail_mate() {
        return detail_mate;
    }

    public void setDetail_mate(String detail_mate) {
        this.detail_mate = detail_mate;
    }

    public String getDetail_mate_require() {
        return detail_mate_require;
    }

    public void setDetail_mate_require(String detail_mate_require) {
        this.detail_mate_require = detail_mate_require;
    }

    public String getDetail_phone() {
        return detail_phone;
    }

    public void setDetail_phone(String detail_phone) {
        this.detail_phone = detail_phone;
    }

    public String getDetail_qq() {
        return detail_qq;
    }

    public void setDetail_qq(String detail_qq) {
        this.detail_qq = detail_qq;
    }

    public String getDetail_sex() {
        return detail_sex;
    }

    public void setDetail_sex(String detail_sex) {
        this.detail_sex = detail_sex;
    }

    public String getDetail_wechat() {
        return detail_wechat;
    }

    public void setDetail_wechat(String detail_wechat) {
        this.detail_wechat = detail_wechat;
    }

    public String getDetail_weight() {
        return detail_weight;
    }

    public void setDetail_weight(String detail_weight) {
        this.detail_weight = detail_weight;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    /**
     * Replaces the list reference without touching dynamic_count, which has to be set separately
     * if it should match the new size.
     */
    public void setDynamic_list(ArrayList<Dynamic> dynamic_list) {
        this.dynamic_list = dynamic_list;
    }

    public ArrayList<Dynamic> getDynamic_list() {
        return dynamic_list;
    }

    public void setDynamic_photo_list(ArrayList<Image> dynamic_photo_list) {
        this.dynamic_photo_list = dynamic_photo_list;
    }

    public ArrayList<Image> getDynamic_photo_list() {
        return dynamic_photo_list;
    }

    /**
     * Returns null until set, since job_list has no initializer.
     */
    public ArrayList<Job> getJob_list() {
        return job_list;
    }

    public void setJob_list(ArrayList<Job> job_list) {
        this.job_list = job_list;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the Auth created at construction unless setAuth has replaced it; that default is
     * never rebuilt if null is later stored.
     */
    public Auth getAuth() {
        return auth;
    }

    /**
     * Accepts null, after which getAuth returns null even though the field started non-null.
     */
    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public ArrayList<String> getAuth_bank_list() {
        return auth_bank_list;
    }

    public void setAuth_bank_list(ArrayList<String> auth_bank_list) {
        this.auth_bank_list = auth_bank_list;
    }

    public User_setting getUser_setting() {
        return user_setting;
    }

    public void setUser_setting(User_setting user_setting) {
        this.user_setting = user_setting;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public String getStaff_uid() {
        return staff_uid;
    }

    public void setStaff_uid(String staff_uid) {
        this.staff_uid = staff_uid;
    }

    public int getWealth_next_level() {
        return wealth_next_level;
    }

    public void setWealth_next_level(int wealth_next_level) {
        this.wealth_next_level = wealth_next_level;
    }

    public int getLive_next_level_progress() {
        return live_next_level_progress;
    }

    public void setLive_next_level_progress(int live_next_level_progress) {
        this.live_next_level_progress = live_next_level_progress;
    }

    public long getLive_next_level_need_money() {
        return live_next_level_need_money;
    }

    public void setLive_next_level_need_money(long live_next_level_need_money) {
        this.live_next_level_need_money = live_next_level_need_money;
    }

    public Auth_video getAuth_video() {
        return auth_video;
    }

    public void setAuth_video(Auth_video auth_video) {
        this.auth_video = auth_video;
    }

    public String getRoom_notice() {
        return room_notice;
    }

    public void setRoom_notice(String room_notice) {
        this.room_notice = room_notice;
    }

    public String getRoom_notice_content() {
        return room_notice_content;
    }

    public void setRoom_notice_content(String room_notice_content) {
        this.room_notice_content = room_notice_content;
    }

    /**
     * end_at and start_at are independent long values; nothing checks that one comes before the
     * other.
     */
    public long getEnd_at() {
        return end_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public long getStart_at() {
        return start_at;
    }

    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }

    /**
     * Returns the live list, empty by default; its elements compare by uid.
     */
    public ArrayList<User> getList_1to1() {
        return list_1to1;
    }

    public void setList_1to1(ArrayList<User> list_1to1) {
        this.list_1to1 = list_1to1;
    }

    public ArrayList<User> getList_1to1_history() {
        return list_1to1_history;
    }

    public void setList_1to1_history(ArrayList<User> list_1to1_history) {
        this.list_1to1_history = list_1to1_history;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_background() {
        return room_background;
    }

    public void setRoom_background(String room_background) {
        this.room_background = room_background;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    /**
     * Non-null unless setLive_list stored null. Entries are Users, so contains finds any user with
     * a matching uid.
     */
    public ArrayList<User> getLive_list() {
        return live_list;
    }

    public void setLive_list(ArrayList<User> live_list) {
        this.live_list = live_list;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public ArrayList<User> getLive_list_history() {
        return live_list_history;
    }

    public void setLive_list_history(ArrayList<User> live_list_history) {
        this.live_list_history = live_list_history;
    }

    /**
     * Each element of near is a full User with its own nested lists, so serializing this instance
     * writes the whole graph reachable through them.
     */
    public ArrayList<User> getNear() {
        return near;
    }

    public void setNear(ArrayList<User> near) {
        this.near = near;
    }

    public String getSt_asgeojson() {
        return st_asgeojson;
    }

    public void setSt_asgeojson(String st_asgeojson) {
        this.st_asgeojson = st_asgeojson;
    }

    public String getMeter() {
        return meter;
    }

    public void setMeter(String meter) {
        this.meter = meter;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public int getOnline_count() {
        return online_count;
    }

    public void setOnline_count(int online_count) {
        this.online_count = online_count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getState_at() {
        return state_at;
    }

    public void setState_at(String state_at) {
        this.state_at = state_at;
    }

    /**
     * Returns an int. Callers that sum this with the long money fields should widen it first to
     * avoid int overflow.
     */
    public int getGift_money() {
        return gift_money;
    }

    public void setGift_money(int gift_money) {
        this.gift_money = gift_money;
    }

    public int getGender_at() {
        return gender_at;
    }

    public void setGender_at(int gender_at) {
        this.gender_at = gender_at;
    }

    public int getSalary_at() {
        return salary_at;
    }

    public void setSalary_at(int salary_at) {
        this.salary_at = salary_at;
    }

    public String getViewed_at() {
        return viewed_at;
    }

    public void setViewed_at(String viewed_at) {
        this.viewed_at = viewed_at;
    }

    public int getIs_black() {
        return is_black;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    public int getIn_black() {
        return in_black;
    }

    public void setIn_black(int in_black) {
        this.in_black = in_black;
    }

    public RoomAnnounce getAnn() {
        return ann;
    }

    public void setAnn(RoomAnnounce ann) {
        this.ann = ann;
    }

    /**
     * Stores the price as given, negatives and 0 included; no range is enforced.
     */
    public void setPhoto_price(long photo_price) {
        this.photo_price = photo_price;
    }

    public long getPhoto_price() {
        return photo_price;
    }

    public void setVideo_price(long video_price) {
        this.video_price = video_price;
    }

    public long getVideo_price() {
        return video_price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns rmb unchanged; no rate from rmb_rate is applied here.
     */
    public long getRmb() {
        return rmb;
    }

    public void setRmb(long rmb) {
        this.rmb = rmb;
    }

    public long getRmb_rate() {
        return rmb_rate;
    }

    public void setRmb_rate(long rmb_rate) {
        this.rmb_rate = rmb_rate;
    }

    public WithdrawInfo getWithdraw_info() {
        return withdraw_info;
    }

    public void setWithdraw_info(WithdrawInfo withdraw_info) {
        this.withdraw_info = withdraw_info;
    }

    public int getRelation_score() {
        return relation_score;
    }

    public void setRelation_score(int relation_score) {
        this.relation_score = relation_score;
    }

    public String getLive_play_url() {
        return live_play_url;
    }

    public void setLive_play_url(String live_play_url) {
        this.live_play_url = live_play_url;
    }

    public String getLive_push_url() {
        return live_push_url;
    }

    public void setLive_push_url(String live_push_url) {
        this.live_push_url = live_push_url;
    }

    /**
     * Like the other chat price setters, this only stores the long value given, with no link to
     * the matching _money field.
     */
    public void setText_chat_price(long text_chat_price) {
        this.text_chat_price = text_chat_price;
    }

    public long getText_chat_price() {
        return text_chat_price;
    }

    public void setVideo_chat_price(long video_chat_price) {
        this.video_chat_price = video_chat_price;
    }

    public long getVideo_chat_price() {
        return video_chat_price;
    }

    public void setVoice_chat_price(long voice_chat_price) {
        this.voice_chat_price = voice_chat_price;
    }

    public long getVoice_chat_price() {
        return voice_chat_price;
    }

    public long getVoice_chat_money() {
        return voice_chat_money;
    }

    public void setVoice_chat_money(long voice_chat_money) {
        this.voice_chat_money = voice_chat_money;
    }

    public long getVideo_chat_money() {
        return video_chat_money;
    }

    public void setVideo_chat_money(long video_chat_money) {
        this.video_chat_money = video_chat_money;
    }

    public String getTls_sign() {
        return tls_sign;
    }

    public void setTls_sign(String tls_sign) {
        this.tls_sign = tls_sign;
    }

    public Msg_top_ann getMsg_top_ann() {
        return msg_top_ann;
    }

    public void setMsg_top_ann(Msg_top_ann msg_top_ann) {
        this.msg_top_ann = msg_top_ann;
    }

    public String getLast_online_at_text() {
        return last_online_at_text;
    }

    public void setLast_online_at_text(String last_online_at_text) {
        this.last_online_at_text = last_online_at_text;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    /**
     * Returns the stored count, not dynamic_list.size().
     */
    public int getDynamic_count() {
        return dynamic_count;
    }

    public void setDynamic_count(int dynamic_count) {
        this.dynamic_count = dynamic_count;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public int getPhoto_count() {
        return photo_count;
    }

    public void setPhoto_count(int photo_count) {
        this.photo_count = photo_count;
    }

    public int getFav_count() {
        return fav_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getFriend_count() {
        return friend_count;
    }

    public void setFriend_count(int friend_count) {
        this.friend_count = friend_count;
    }

    /**
     * The count is a String, so numeric use needs parsing. Integer.parseInt throws
     * NumberFormatException on null or on non-digit text.
     */
    public String getGift_log_count() {
        return gift_log_count;
    }

    public void setGift_log_count(String gift_log_count) {
        this.gift_log_count = gift_log_count;
    }

    public String getSend_gift_log_count() {
        return send_gift_log_count;
    }

    public void setSend_gift_log_count(String send_gift_log_count) {
        this.send_gift_log_count = send_gift_log_count;
    }

    /**
     * Returns null until setGift_log_list runs, so iterating the result needs a null check.
     */
    public ArrayList<GiftLogList.GiftLogListBean> getGift_log_list() {
        return gift_log_list;
    }

    public void setGift_log_list(ArrayList<GiftLogList.GiftLogListBean> gift_log_list) {
        this.gift_log_list = gift_log_list;
    }

    public ArrayList<GiftLogList.GiftLogListBean> getSend_gift_log_list() {
        return send_gift_log_list;
    }

    public void setSend_gift_log_list(ArrayList<GiftLogList.GiftLogListBean> send_gift_log_list) {
        this.send_gift_log_list = send_gift_log_list;
    }

    public int getLive_start_at() {
        return live_start_at;
    }

    public void setLive_start_at(int live_start_at) {
        this.live_start_at = live_start_at;
    }

    /**
     * Returns the live list, empty by default, independent of fav_count.
     */
    public ArrayList<User> getFav_list() {
        return fav_list;
    }

    public void setFav_list(ArrayList<User> fav_list) {
        this.fav_list = fav_list;
    }

    public ArrayList<User> getFollow_list() {
        return follow_list;
    }

    public void setFollow_list(ArrayList<User> follow_list) {
        this.follow_list = follow_list;
    }

    public ArrayList<User> getFriend_list() {
        return friend_list;
    }

    public void setFriend_list(ArrayList<User> friend_list) {
        this.friend_list = friend_list;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getChat_background() {
        return chat_background;
    }

    public void setChat_background(String chat_background) {
        this.chat_background = chat_background;
    }

    public PayConfig getPay_config() {
        return pay_config;
    }

    public void setPay_config(PayConfig pay_config) {
        this.pay_config = pay_config;
    }

    /**
     * sys_pay_type starts null; this is an ArrayList of strings with no checking of their values.
     */
    public ArrayList<String> getSys_pay_type() {
        return sys_pay_type;
    }

    public void setSys_pay_type(ArrayList<String> sys_pay_type) {
        this.sys_pay_type = sys_pay_type;
    }

    /**
     * Starts at 0 from the explicit initializer; any int can be stored.
     */
    public int getCan_lock() {
        return can_lock;
    }

    public void setCan_lock(int can_lock) {
        this.can_lock = can_lock;
    }

    public int getCan_stop_live() {
        return can_stop_live;
    }

    public void setCan_stop_live(int can_stop_live) {
        this.can_stop_live = can_stop_live;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public int getNeed_full_auth() {
        return need_full_auth;
    }

    public void setNeed_full_auth(int need_full_auth) {
        this.need_full_auth = need_full_auth;
    }

    public DisplayConfig getDisplay_config() {
        return display_config;
    }

    public void setDisplay_config(DisplayConfig display_config) {
        this.display_config = display_config;
    }

    /**
     * Returns null until set, unlike most list getters in this class.
     */
    public ArrayList<String> getLast_pay_list() {
        return last_pay_list;
    }

    public void setLast_pay_list(ArrayList<String> last_pay_list) {
        this.last_pay_list = last_pay_list;
    }

    public int getDating_more_card() {
        return dating_more_card;
    }

    public void setDating_more_card(int dating_more_card) {
        this.dating_more_card = dating_more_card;
    }

    public int getDating_time_display() {
        return dating_time_display;
    }

    public void setDating_time_display(int dating_time_display) {
        this.dating_time_display = dating_time_display;
    }

    public int getDating_loading_display() {
        return dating_loading_display;
    }

    public void setDating_loading_display(int dating_loading_display) {
        this.dating_loading_display = dating_loading_display;
    }

    public SysConfig getSys_config() {
        return sys_config;
    }

    public void setSys_config(SysConfig sys_config) {
        this.sys_config = sys_config;
    }

    public String getRoom_chat_server() {
        return room_chat_server;
    }

    public void setRoom_chat_server(String room_chat_server) {
        this.room_chat_server = room_chat_server;
    }

    public IndexDating getIndex_dating() {
        return index_dating;
    }

    public void setIndex_dating(IndexDating index_dating) {
        this.index_dating = index_dating;
    }

    public IndexLive getIndex_live() {
        return index_live;
    }

    public void setIndex_live(IndexLive index_live) {
        this.index_live = index_live;
    }

    public IndexLiveList getIndex_live_list() {
        return index_live_list;
    }

    public void setIndex_live_list(IndexLiveList index_live_list) {
        this.index_live_list = index_live_list;
    }

    public IndexNear getIndex_near() {
        return index_near;
    }

    public void setIndex_near(IndexNear index_near) {
        this.index_near = index_near;
    }

    /**
     * Returns the live list, empty unless replaced or set to null.
     */
    public ArrayList<VoiceRoom> getVoice_room_list() {
        return voice_room_list;
    }

    public void setVoice_room_list(ArrayList<VoiceRoom> voice_room_list) {
        this.voice_room_list = voice_room_list;
    }

    /**
     * Returns null until setEnable_click runs.
     */
    public List<String> getEnable_click() {
        return enable_click;
    }

    /**
     * Any List can be stored. If the caller passes an unmodifiable list, adding through
     * getEnable_click throws UnsupportedOperationException.
     */
    public void setEnable_click(List<String> enable_click) {
        this.enable_click = enable_click;
    }

    public int getShow_live_level() {
        return show_live_level;
    }

    public void setShow_live_level(int show_live_level) {
        this.show_live_level = show_live_level;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getPrize_text() {
        return prize_text;
    }

    public void setPrize_text(String prize_text) {
        this.prize_text = prize_text;
    }

    /**
     * score is a long stored exactly as set.
     */
    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    /**
     * view_count is a String, so numeric comparisons need parsing first.
     */
    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public ShowCaptcha getShow_captcha() {
        return show_captcha;
    }

    public void setShow_captcha(ShowCaptcha show_captcha) {
        this.show_captcha = show_captcha;
    }

    public List<LiveListConfigBean> getLive_list_config() {
        return live_list_config;
    }

    public void setLive_list_config(List<LiveListConfigBean> live_list_config) {
        this.live_list_config = live_list_config;
    }

    /**
     * Returns the stored Set or null; membership checks use that set's own contains.
     */
    public Set<String> getWhite_domain() {
        return white_domain;
    }

    /**
     * Stores the caller's set reference without copying, so later changes the caller makes are
     * visible here.
     */
    public void setWhite_domain(Set<String> white_domain) {
        this.white_domain = white_domain;
    }

    /**
     * Returns null until set; callers that pick entries by index must also handle an empty list.
     */
    public List<String> getDating_loading_text() {
        return dating_loading_text;
    }

    public void setDating_loading_text(List<String> dating_loading_text) {
        this.dating_loading_text = dating_loading_text;
    }

    @Override
    public boolean equals(Object obj) {
        // Any User, including a subclass instance, matches when the uids are equal. Two instances
        // with uid 42 but different nicknames are equal, so List.remove(Object) with one removes
        // the other.
        if (obj instanceof User) {
            return uid == (((User) obj).getUid());
        }
        // Reached only when obj is null or not a User. Object.equals then compares references, and
        // because this object is a User the result here is always false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Returns uid directly, which keeps hashCode consistent with equals, since equal uids give
        // equal hashes. An instance with uid 7 hashes to 7, and instances never given a uid all
        // hash to 0 and share one bucket.
        return uid;
    }

    /**
     * pay_type_list starts null and holds instances of the nested bean below.
     */
    private List<PayTypeListBean> pay_type_list;

    public List<PayTypeListBean> getPay_type_list() {
        return pay_type_list;
    }

    public void setPay_type_list(List<PayTypeListBean> pay_type_list) {
        this.pay_type_list = pay_type_list;
    }

    /**
     * A static nested holder for one entry of pay_type_list with six string fields. It needs no
     * enclosing User, so it can be built and serialized on its own. It does not override equals or
     * hashCode, so two beans with identical fields are unequal unless they are the same object.
     */
    public static class PayTypeListBean implements Serializable {

        /**
         * All six fields are Strings that start null; the setters store whatever they receive
         * without checks.
         */
        private String code;
        private String client;
        private String url;
        private String system;
        private String app_id;
        private String channel_id;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getClient() {
            return client;
        }

        public void setClient(String client) {
            this.client = client;
        }

        /**
         * Returns url as stored; nothing here checks that it is a well-formed address.
         */
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSystem() {
            return system;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        /**
         * app_id and channel_id are independent strings; setting one never changes the other.
         */
        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getChannel_id() {
            return channel_id;
        }

        /**
         * Like every setter in this bean, it stores the value as given, null included.
         */
        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }
    }

}
