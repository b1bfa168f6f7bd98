/*
 * Pairs one event kind from the nested RxBusType enum with a single untyped payload, so one
 * message class can stand for every notification listed there. A reader checks getType first and
 * then casts getPassenger to the class the sender stored for that kind. Nothing here ties a kind
 * to a payload type, so a wrong cast fails only at run time with ClassCastException.
 */
package com.norvevex.haloha.bean;

public class RxBusPassenger {
    /**
     * Event kinds, each described by its trailing comment. Comparisons with == or switch do not
     * depend on declaration order, but ordinal() values shift if a constant is inserted.
     */
    public enum RxBusType{
        COLLECTION_UPDATE,              //个人作品集刷新
        AVATAR_UPDATE,                  //企划/原作头像发送变化
        WORK_COMMNET,                   //企划/原作评论
        STUDIO_AVATAR_UPDATE,           //工作室头像发送变化
        STUDIO_SEQ,                     //工作室作品排序变化
        CONTACTCHANGE,                  //关注状态变化
        WORK_COMMNET_ADD,               //作品评论增加
        WORK_COMMNET_DEL,               //作品评论删除
        SUBMIT_WORK,                    //发布作品过程中
        MIEN_WORK,                      //作品从企划太转移到生活和工作室
        HOME_TAGS_UPDATE,               //首页标签更新
        WORK_LIST,                      //我的作品刷新
        LOGOUT,                         //登出
        LOGIN,                          //登陆
        WORK_DELETE,                    //会发布删除作品
        WORK_DELETE_GLOBAL,             //首页作品删除
        STUDIO_SLIDE_UPGRADE,           //工作室幻灯片上升级
        COLLECTION_REMOVE,              //作品集中作品删除
        WORK_LIKE,                      //作品点赞
        FANS_UPDATE,                    //粉丝＋1或－1
        WORK_BROWSER,                   //作品被浏览一次
        NOTIFICATION,                   //系统消息条数变化
        STUDIO_TAGS_UPGRADE,            //工作室标签更新
        LIFE_LIST,                      //生活刷新
        OTHER_WORK_LIST,
        OTHER_LIFE_LIST,                //其他人生活刷新
        COLLECTION_DELETE,              //删除整个作品集
        STUDIO_COLLECTION_SELECT,       //选中作品集下的作品
        COVERSATION_REFRESH,            //消息界面刷新
        STYLE_GRID,                     //meye作品排版类型是宫格
        STYLE_LINEAR,                   //meye作品排版类型是线性
        SUBMIT_WORK_SUCCESS,            //发布作品成功
        TO_TOP,                         //作品被推送到首页
        WORK_DES_UPGRADE,               //作品描述更新了
        EDIT_IMAGE,                     //修改图片或视频
        STUDIO_UPGRADE,                 //Studio编辑后更新
        MASTER_WORK,                    //设置大图
        MEDIA_ADDED,                    //本机视频添加
        ADD_COLLECTION,                 //新作品集添加
        UPDATE_STUDIO_COLLECTION,                 //更新个人作品集
        LOVE_WORD,                      //爱心＋或－1
        MENU_WORK,                      //底部 work
        ADD_STUDIO_COLLECTION,          //新作品集添加
        TOKEN_EXPIRED,                 //TOKEN过期
        HOME_SCROLL_TO_TOP,             //首页滚动到顶部
        SEARCH,                         //搜索
        CLEAN_MESSAGE_WORK,             //清除消息作品数目
        USERINFO_UPDATE,                //用户信息更新
    }
    /**
     * Which notification this message carries. It may be null, since neither the constructor nor
     * setType checks it.
     */
    private RxBusType type;
    /**
     * Payload for the kind in type, stored as Object and returned unchanged by getPassenger; null
     * is accepted.
     */
    private Object passenger;

    public RxBusPassenger(RxBusType type, Object passenger) {
        this.type = type;
        this.passenger = passenger;
    }

    public RxBusType getType() {
        return type;
    }

    /**
     * Both fields stay mutable after construction, so changing a message after it is handed out
     * changes it for every holder of the same instance.
     */
    public void setType(RxBusType type) {
        this.type = type;
    }

    public Object getPassenger() {
        return passenger;
    }

    public void setPassenger(Object passenger) {
        this.passenger = passenger;
    }
}
