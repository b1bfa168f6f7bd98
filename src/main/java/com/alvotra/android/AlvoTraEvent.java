/*
 * Mutable event record that keeps every field as a trimmed string in the attributes JSON object,
 * plus one extra value under "a" and user custom parameters. The custom parameters are
 * re-serialized into the "custom_parameter" attribute on each change. Events come either from the
 * token-checked constructor, which fills time, uuid, device status, extra "1" and session, or from
 * fromCursor, which restores a stored row. All attribute setters go through setField and return
 * this for chaining. send picks a path by the eco flag: storeEvent receives the event as it is,
 * while dispatchEvent first runs prepareForSend and marks extra "a" as "9" before sendEventAsync.
 */
package com.alvotra.android;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlvoTraEvent {

    /**
     * Keyed by wire names such as e_token and e_time; numbers are stored as strings and parsed
     * back by the typed getters.
     */
    private JSONObject attributes = new JSONObject();
    private JSONObject extras = new JSONObject();
    /**
     * Holds the current custom parameters; the attribute copy is refreshed only by
     * addCustomParameter.
     */
    private JSONObject customParameters = new JSONObject();

    /**
     * A missing field reads as "", which parseDouble rejects, so the fallback is returned; e.g.
     * amount "12.5" gives 12.5, and an absent amount gives 0.0.
     */
    private double getDoubleField(String fieldName, double fallback) {
        String doubleStr = getAttribute(fieldName);
        double doubleVal = fallback;
        try{
            doubleVal = Double.parseDouble(doubleStr);
        } catch (Exception e){
        }
        return doubleVal;
    }

    private int getIntField(String fieldName, int fallback){
        String str = getAttribute(fieldName);
        int intVal = fallback;
        try {
            intVal = Integer.parseInt(str);
        } catch (Exception e){}
        return intVal;
    }

    /**
     * Same fallback rule for longs, e.g. coin "250" gives 250, while "2.5" or an absent coin gives
     * the fallback.
     */
    private long getLongField(String fieldName, long fallback){
        String longStr = getAttribute(fieldName);
        long longVal = fallback;
        try{
            longVal = Long.parseLong(longStr);
        }catch(Exception e){}
        return longVal;
    }

    /**
     * Leaves all three JSON objects empty, with no token and no defaults; only fromCursor and its
     * failure path use it.
     */
    private AlvoTraEvent(){
    }

    /**
     * Rebuilds an event from a stored row: sdk_event_id first, then each column listed in
     * Constants.eventColumns, then the extra "a". Any exception while reading discards the partly
     * filled event and returns an empty one, so callers get an event with no token rather than an
     * exception.
     */
    static AlvoTraEvent fromCursor(Cursor cursor){
        try{
            AlvoTraEvent event = new AlvoTraEvent();
            event.setField("sdk_event_id", cursor.getString(cursor.getColumnIndex("sdk_event_id")));
            for (String col : Constants.eventColumns){
                if (col.equals("e_token"))
                    AlvoTraUtil.logDebug("getEventByDBCursor", " get alvoTraEvent: token: " + cursor.getString(cursor.getColumnIndex(col)));
                event.setField(col, cursor.getString(cursor.getColumnIndex(col)));
            }
            event.putExtra("a", cursor.getString(cursor.getColumnIndex("a")));
            return event;
        }catch (Exception e){
            AlvoTraUtil.logWarn("getEventByDBCursor", "init event by db cursor error.");
        }
        return new AlvoTraEvent();

    }

    /**
     * When effective is false the token must pass isEventAllowed; a rejected token leaves the
     * event empty, with no time, uuid or session.
     */
    AlvoTraEvent(String eventToken, boolean effective) {
        if (effective || AlvoTraUtil.isEventAllowed(eventToken)) {
            setEventToken(eventToken);
            initDefaults();
        }
    }

    static  AlvoTraEvent installEvent(){
        return new AlvoTraEvent("fa_install", true);
    }

    static AlvoTraEvent openEvent(){
        return new AlvoTraEvent("fa_open", true);
    }

    static AlvoTraEvent closeEvent(){
        return new AlvoTraEvent("fa_close", true);
    }

    /**
     * Both paths still require tracking to be enabled and shouldTrack to accept the token.
     */
    public void send() {
        if(AlvoTraUtil.isOverrideFlag())//调用者有声明采用eco模式
        {
            sendToServer();
        }
        else dispatchEvent();//由发送队列来决定是否使用eco模式


    }

    //采用eco模式发送
    void sendToServer(){

        // Stored without prepareForSend, so the extra "a" keeps the value it already had, which is
        // "1" for constructor-built events.
        if(AlvoTraUtil.isEnabled() && AlvoTraUtil.shouldTrack(getEventToken()))
            EventFlusher.getInstance().storeEvent(this);
    }

    void dispatchEvent(){

        // prepareForSend runs on the caller's thread before the async hand-off, so for fa_install
        // this call can block while it waits for the network.
        if(AlvoTraUtil.isEnabled() && AlvoTraUtil.shouldTrack(getEventToken()))
            EventFlusher.getInstance().sendEventAsync(this.prepareForSend().setExtraValue("9"));
    }

    /**
     * Fills user_id from DeviceInfo only when the event has none and leaves an existing d_status
     * untouched. It overwrites re_attr_id and engage_id with the current values on every call.
     */
    private AlvoTraEvent prepareForSend(){
        // setUser ignores a blank id, so if DeviceInfo has no user either, user_id stays absent.
        if(getUser().equals(""))
            setUser(DeviceInfo.getInstance().getUserId());
        if (getSdkEventId().equals("-1"))
            setSdkEventId("-1");
        if ("fa_install".equals(getEventToken())) {
            // 等待网络状态就绪，最多重试10次
            int i = 10;
            // The network check comes first, and i-- > 0 allows at most 10 sleeps of 3000 ms, so
            // the wait is capped at about 30 s and ends early once the network type is known.
            while (DeviceState.getInstance().getNetworkValue() == Constants.NetworkType.UNKNOWN && i-- > 0) {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
            }
        }
        // setDeviceStatus writes only when d_status is empty, so a status captured at construction
        // is kept.
        setDeviceStatus(DeviceState.getInstance().getSignature());
        setReAttrId(AlvoTraUtil.getReAttrId());
        setEngageId(AlvoTraUtil.getEngageId());
        return this;
    }

    /**
     * Runs prepareForSend on every read, so fetching attributes changes the event and can block
     * for fa_install.
     */
    JSONObject getAttributes() {
        prepareForSend();
        return this.attributes;
    }

    @Override
    protected void finalize() {
        attributes = null;
    }

    //设置上一层事件触发源（e_refer字段）
    public AlvoTraEvent setEventRefer(String refer) {
        return setField("e_refer", refer);
    }

    /**
     * Also records the session time that SessionManager.accumulateTime derives from this
     * timestamp; e_time is stored as decimal milliseconds.
     */
    AlvoTraEvent setEventTime(long epochTime) {
        setSessionTime(SessionManager.getInstance().accumulateTime(epochTime));
        return setField("e_time", ""+epochTime);//设置事件触发的epoch时间(毫秒)
    }

    private AlvoTraEvent setEventToken(String token){
        return setField("e_token", token);//设定当前事件的类型，由sdk提供
    }

    // 目前a字段置为1
    private AlvoTraEvent initDefaults(){
        this.setEventTime(System.currentTimeMillis());
        this.setField("uuid", UUID.randomUUID().toString());//每个事件产生一个uuid
        this.setDeviceStatus(DeviceState.getInstance().getSignature());//设置设备状态段
        this.setExtraValue("1");
        this.setSession(SessionManager.getInstance().getSessionId());//设置sessionid
        return this;
    }

    /* methods of public use */
    public AlvoTraEvent addCustomParameter(String key, String value) {
        try {
            String valueTrim;
            if (value == null) {
                valueTrim = "";
            } else {
                valueTrim = value.trim();
            }
            if ("".equals(valueTrim) && customParameters.has(key)) {//如果参数值为""且custmize中含有可以为key的filed，直接删除key的filed
                customParameters.remove(key);
            } else {
                customParameters.put(key, valueTrim);
            }
        } catch (Exception ignored) {
        }
        return setField("custom_parameter", customParameters.toString());
    }

    /**
     * Same rules per entry; one try wraps the whole loop, so an exception stops the remaining
     * entries while earlier ones stay applied.
     */
    public AlvoTraEvent addCustomParameter(Map<String, String> params) {
        try {
            for (String key : params.keySet()) {
                String value = params.get(key);
                String valueTrim;
                if (value == null) {
                    valueTrim = "";
                } else {
                    valueTrim = value.trim();
                }
                if ("".equals(valueTrim) && customParameters.has(key)) {
                    customParameters.remove(key);
                }else {
                    customParameters.put(key, valueTrim);
                }
            }
        } catch (Exception ignored) {
        }
        return setField("custom_parameter", customParameters.toString());
    }

    /**
     * A null currency leaves the event unchanged; otherwise only the code, e.g. "USD", is stored.
     */
    public AlvoTraEvent setCurrency(AlvoTra.Currency currency){
    	if (currency != null) {
			return setField("currency", currency.code);
		}else {
			return this;
		}
    }

    public AlvoTraEvent setEventSubid1(String e_s1){
        return setField("e_s1", e_s1);
    }

    public AlvoTraEvent setEventSubid2(String e_s2){
        return setField("e_s2", e_s2);
    }

    public AlvoTraEvent setEventSubid3(String e_s3){
        return setField("e_s3", e_s3);
    }

    public AlvoTraEvent setEventSubid4(String e_s4){
        return setField("e_s4", e_s4);
    }

    public AlvoTraEvent setEventSubid5(String e_s5){
        return setField("e_s5", e_s5);
    }

    public AlvoTraEvent setEventAlias(String e_alias){
        return setField("e_alias", e_alias);
    }

    public AlvoTraEvent setAmount(double price) {
        return setField("amount", Double.toString(price));
    }

    public AlvoTraEvent setScore(double score) {
        return setField("score", Double.toString(score));
    }

    public AlvoTraEvent setCoin(long coin) {
        return setField("coin", Long.toString(coin));
    }

    public AlvoTraEvent setItems(String items) {
        return setField("items", items);
    }

    public AlvoTraEvent setLevelId(String levelId) {
        return setField("level_id", levelId);
    }

    public AlvoTraEvent setOrderId(String orderId) {
        return setField("order_id", orderId);
    }

    /**
     * A blank id is ignored. A non-blank id also becomes the shared DeviceInfo user, which
     * prepareForSend copies into later events that lack one.
     */
    public AlvoTraEvent setUser(String userId) {
        if (!("".equals(userId.trim()))) {
            DeviceInfo.getInstance().setUserId(userId);
            return setField("user_id", userId);
        }
        return this;
    }

    /**
     * Single write path for attributes: null becomes "" and values are trimmed. A blank value
     * deletes an existing key but is stored as "" for an absent one, and e.g. ("e_s1", " a ")
     * stores "a". JSON errors are swallowed and this is returned either way.
     */
    public AlvoTraEvent setField(String key, String value) {
        try {
           String valueTrim;
            if (value == null) {
                valueTrim = "";
            } else {
                valueTrim = value.trim();
            }

            if("".equals(valueTrim) && attributes.has(key)) {
                attributes.remove(key);
            }
            else {
                attributes.put(key, valueTrim);
            }
        } catch (Exception e) {}
        return this;
    }

    AlvoTraEvent setDeviceStatus(String deviceStatus){

        if (getAttribute("d_status") == null || "".equals(getAttribute("d_status"))) {
            setField("d_status",deviceStatus);
        }
        return this;
    }

    AlvoTraEvent setExtraValue(String extraValue){
        return putExtra("a", extraValue);
    }

    AlvoTraEvent setSdkEventId(String eventIdStr){
        return setField("sdk_event_id", eventIdStr);
    }

    AlvoTraEvent setSdkEventId(long eventId){
        return setSdkEventId(Long.toString(eventId));
    }

    AlvoTraEvent setSession(String session){
        return setField("session", session);
    }

    AlvoTraEvent setSessionTime(String sessionTime){ return setField("session_time", sessionTime);}

    AlvoTraEvent setReAttrId(String reAttrId) { return setField("re_attr_id", reAttrId); }

    AlvoTraEvent setEngageId(String engageId) { return setField("engage_id", engageId); }

    /**
     * Unlike setField, the value is not trimmed and blank values are not removed.
     */
    private AlvoTraEvent putExtra(String key, String extra) {
        try {
            extras.put(key, extra);
        } catch (JSONException e) {}
        return this;
    }

	/* methods of private use */
    private String getAttribute(String attr) {
        try {
            return this.attributes.getString(attr);
        }
        catch (JSONException e) {
            return "";
        }
    }

    private String getExtra(String extra) {
        try {
            return this.extras.getString(extra);
        } catch (JSONException e) {
            return "";
        }
    }

	/* methods of public accessing */

    public String getEventToken() {
        return getAttribute("e_token");
    }

    public long getEventTime(){
        return getLongField("e_time", 0);
    }

    public String getUser() {
        return getAttribute("user_id");
    }

    public String getEventAlias(){
        return getAttribute("e_alias");
    }

    public String getEventSubid1(){
        return getAttribute("e_s1");
    }

    public String getEventSubid2(){
        return getAttribute("e_s2");
    }

    public String getEventSubid3(){
        return getAttribute("e_s3");
    }

    public String getEventSubid4(){
        return getAttribute("e_s4");
    }

    public String getEventSubid5(){
        return getAttribute("e_s5");
    }

    public String getEventRefer(){
        return getAttribute("e_refer");
    }

    public double getAmount(){
        return getDoubleField("amount", 0.0);
    }

    public double getScore(){
        return getDoubleField("score", 0.0);
    }

    public long getCoin(){
        return getLongField("coin", 0);
    }

    public String getCurrency(){
        return getAttribute("currency");
    }

    public String getLevelId(){
        return getAttribute("level_id");
    }

    public String getOrderId(){
        return getAttribute("order_id");
    }

    public String getItems(){
        return getAttribute("items");
    }

    /**
     * Unlike the attribute getters, this returns null for a missing key.
     */
    public String getCustomParameter(String key) {
        try {
            return customParameters.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Copies into a new HashMap and skips null or empty keys, so changes to the returned map do
     * not reach the event.
     */
    public Map<String, String> getCustomParameter(){
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> it = customParameters.keys();
        while (it.hasNext()){
            String key = it.next();
            if (key != null && !"".equals(key)) {
                try {
                    String i = customParameters.getString(key);
                    map.put(key, i);
                } catch (JSONException ignored) {
                }
            }
        }
        return map;
    }

    String getAmountString(){
        return getAttribute("amount");
    }

    String getScoreString(){
        return getAttribute("score");
    }

    String getEngageId() { return getAttribute("engage_id"); }

    String getReAttrId() { return getAttribute("re_attr_id"); }

    /**
     * An event that never got an sdk_event_id reports "-1".
     */
    String getSdkEventId(){
        String sdkEventId = getAttribute("sdk_event_id");
        return sdkEventId.equals("")? "-1" : sdkEventId;
    }

    String getSessionTime(){
        return getAttribute("session_time");
    }

    String getSession(){ return getAttribute("session"); }

    String getExtraA(){
        return getExtra("a");
    }

    String getUuid(){
        return getAttribute("uuid");
    }

    String getEventTimeString(){
        return getAttribute("e_time");
    }

    String getCoinString() {
        return getAttribute("coin");
    }

    String getCustomParameterJson() {
        return getAttribute("custom_parameter");
    }

    String getDeviceStatus() {
        return getAttribute("d_status");
    }

}
