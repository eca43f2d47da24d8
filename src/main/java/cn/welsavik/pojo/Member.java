/*
 * Serializable record of a member account and profile. It holds login fields (userName, password,
 * phone, email, captcha, quickLoginOpenId), profile fields (names, photos in several sizes, sex,
 * birthday, signature, hobby), location fields and many counters. There is no logic: every value
 * goes in and comes out unchanged. Java serialization writes every field, as none is marked
 * transient. Most counters are Strings, while circleNum, balance and memberLevel are Integers, so
 * mixing them needs parsing. A Housing object and the separate hoursingId and hoursing fields can
 * both describe where the member lives, and nothing keeps them in step.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class Member implements Serializable {
    private String nickName;
    private String userName;
    /**
     * moodNum, postsNum, collectNum and visitorsNum are Strings, as are the later attentionNum,
     * fansCount, friendNum, privateLetterNum, newsNum and footprintsNum. Adding them needs parsing
     * first: "3" plus "4" concatenates to "34" rather than giving 7.
     */
    private String moodNum;
    private String postsNum;
    private String collectNum;
    private String visitorsNum;
    private String relationShip;
    /**
     * memberPhoto, memberPhotoBig, memberPhotoSmall and memberPhotoMedium are four separate
     * strings; setting one does not update the others.
     */
    private String memberPhoto;
    private String memberBackground;
    private String sex;
    private String signature;
    private String birthday;
    private String city;
    private String borough;
    private String street;
    /**
     * Boxed Integer, null until set, so an unset id can be told apart from 0.
     */
    private Integer memId;
    /**
     * Primitive, false on construction, with isAttention as its JavaBeans getter; attentionId is
     * set independently of it.
     */
    private boolean attention;
    private Integer attentionId;
    private String password;
    private String phone;
    /**
     * lat and lng are Strings here, unlike the Doubles in Housing and Convenient.
     * Double.parseDouble is needed before any numeric use. It throws NumberFormatException on
     * non-numeric text and NullPointerException on null.
     */
    private String lat;
    private String lng;
    /**
     * balance is an Integer and balancesNum a String; the class stores both without relating them.
     */
    private Integer balance;
    private String remState;
    private String area;
    private Integer areaId;
    /**
     * hoursingId and hoursing sit beside the housing object. Nothing copies the Housing's id or
     * name into them, so callers must set all three consistently.
     */
    private Integer hoursingId;
    private String hoursing;
    private String signFirst;
    private String logState;
    /**
     * Unlike most counters here, circleNum is an Integer, so it compares numerically but may be
     * null.
     */
    private Integer circleNum;
    private String visitorTime;
    private String memberPhotoBig;
    private String todayVisitorsNum;
    private String email;
    /**
     * isQuerySign, isSign and signFirst are Strings, not booleans, so callers compare their values
     * as text. Because the getters use the get prefix, bean tools name these properties
     * isQuerySign and isSign.
     */
    private String isQuerySign;
    private String captcha;
    /**
     * Housing is Serializable, so serializing a Member also writes its Housing, and through it the
     * Housing's Address.
     */
    private Housing housing;
    private String quickLoginOpenId;
    private String province;
    private String updateInfoState;
    private String realName;
    private String remarkName;
    private String balancesNum;
    /**
     * friendId, societyId and memberLevel are boxed Integers, null until set.
     */
    private Integer friendId;
    private Integer societyId;
    private Integer memberLevel;
    private String hobby;
    private String memberPhotoSmall;
    private String memberPhotoMedium;
    private String attentionNum;
    private String fansCount;
    private String friendNum;
    private String privateLetterNum;
    private String newsNum;
    private String footprintsNum;
    private String isSign;
    /**
     * signAddTime and signNum are Strings. Comparing times or bumping the count needs parsing and
     * re-formatting: "4" becomes 4, then 5, then "5".
     */
    private String signAddTime;
    private String signNum;
    /**
     * getMemberCode returns null unless deserialization or reflection fills this field, since no
     * method in this class assigns it.
     */
    private String memberCode;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMoodNum() {
        return moodNum;
    }

    public void setMoodNum(String moodNum) {
        this.moodNum = moodNum;
    }

    public String getPostsNum() {
        return postsNum;
    }

    public void setPostsNum(String postsNum) {
        this.postsNum = postsNum;
    }

    public String getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(String collectNum) {
        this.collectNum = collectNum;
    }

    public String getVisitorsNum() {
        return visitorsNum;
    }

    public void setVisitorsNum(String visitorsNum) {
        this.visitorsNum = visitorsNum;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public String getMemberPhoto() {
        return memberPhoto;
    }

    public void setMemberPhoto(String memberPhoto) {
        this.memberPhoto = memberPhoto;
    }

    public String getMemberBackground() {
        return memberBackground;
    }

    public void setMemberBackground(String memberBackground) {
        this.memberBackground = memberBackground;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBorough() {
        return borough;
    }

    public void setBorough(String borough) {
        this.borough = borough;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public Integer getMemId() {
        return memId;
    }

    public void setMemId(Integer memId) {
        this.memId = memId;
    }

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    public Integer getAttentionId() {
        return attentionId;
    }

    public void setAttentionId(Integer attentionId) {
        this.attentionId = attentionId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public Integer getBalance() {
        return balance;
    }

    /**
     * Stored as given, with no lower bound: a negative or null balance is accepted.
     */
    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public String getRemState() {
        return remState;
    }

    public void setRemState(String remState) {
        this.remState = remState;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Integer getHoursingId() {
        return hoursingId;
    }

    public void setHoursingId(Integer hoursingId) {
        this.hoursingId = hoursingId;
    }

    public String getHoursing() {
        return hoursing;
    }

    public void setHoursing(String hoursing) {
        this.hoursing = hoursing;
    }

    public String getSignFirst() {
        return signFirst;
    }

    public void setSignFirst(String signFirst) {
        this.signFirst = signFirst;
    }

    public String getLogState() {
        return logState;
    }

    public void setLogState(String logState) {
        this.logState = logState;
    }

    public Integer getCircleNum() {
        return circleNum;
    }

    public void setCircleNum(Integer circleNum) {
        this.circleNum = circleNum;
    }

    public String getVisitorTime() {
        return visitorTime;
    }

    public void setVisitorTime(String visitorTime) {
        this.visitorTime = visitorTime;
    }

    public String getMemberPhotoBig() {
        return memberPhotoBig;
    }

    public void setMemberPhotoBig(String memberPhotoBig) {
        this.memberPhotoBig = memberPhotoBig;
    }

    public String getTodayVisitorsNum() {
        return todayVisitorsNum;
    }

    public void setTodayVisitorsNum(String todayVisitorsNum) {
        this.todayVisitorsNum = todayVisitorsNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIsQuerySign() {
        return isQuerySign;
    }

    public void setIsQuerySign(String isQuerySign) {
        this.isQuerySign = isQuerySign;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public Housing getHousing() {
        return housing;
    }

    /**
     * Stores the reference, so later edits to that Housing are visible through this member.
     */
    public void setHousing(Housing housing) {
        this.housing = housing;
    }

    public String getQuickLoginOpenId() {
        return quickLoginOpenId;
    }

    public void setQuickLoginOpenId(String quickLoginOpenId) {
        this.quickLoginOpenId = quickLoginOpenId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getUpdateInfoState() {
        return updateInfoState;
    }

    public void setUpdateInfoState(String updateInfoState) {
        this.updateInfoState = updateInfoState;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getBalancesNum() {
        return balancesNum;
    }

    public void setBalancesNum(String balancesNum) {
        this.balancesNum = balancesNum;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setSocietyId(Integer societyId) {
        this.societyId = societyId;
    }

    public void setMemberLevel(Integer memberLevel) {
        this.memberLevel = memberLevel;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getMemberPhotoSmall() {
        return memberPhotoSmall;
    }

    public void setMemberPhotoSmall(String memberPhotoSmall) {
        this.memberPhotoSmall = memberPhotoSmall;
    }

    public String getMemberPhotoMedium() {
        return memberPhotoMedium;
    }

    public void setMemberPhotoMedium(String memberPhotoMedium) {
        this.memberPhotoMedium = memberPhotoMedium;
    }

    public void setAttentionNum(String attentionNum) {
        this.attentionNum = attentionNum;
    }

    public String getFansCount() {
        return fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public void setFriendNum(String friendNum) {
        this.friendNum = friendNum;
    }

    public void setPrivateLetterNum(String privateLetterNum) {
        this.privateLetterNum = privateLetterNum;
    }

    public void setNewsNum(String newsNum) {
        this.newsNum = newsNum;
    }

    public void setFootprintsNum(String footprintsNum) {
        this.footprintsNum = footprintsNum;
    }

    public String getIsSign() {
        return isSign;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public String getSignAddTime() {
        return signAddTime;
    }

    public void setSignAddTime(String signAddTime) {
        this.signAddTime = signAddTime;
    }

    public String getSignNum() {
        return signNum;
    }

    public void setSignNum(String signNum) {
        this.signNum = signNum;
    }

    public String getMemberCode() {
        return memberCode;
    }
}
