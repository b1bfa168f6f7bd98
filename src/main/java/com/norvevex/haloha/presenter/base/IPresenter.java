package com.norvevex.haloha.presenter.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.norvevex.haloha.response.NLSResponse;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

/**
 * 基服务类 所有Presenter需要实现
 */
public abstract class IPresenter<T extends IView> {
    protected T mView;

    /**
     * Class name plus identity hash gives each presenter instance its own tag. Volley's cancelAll
     * compares tags by identity, and this final field passes the same String instance to setTag
     * and cancelAll, so they match.
     */
    public final String TAG = getClass().getName() + String.valueOf(hashCode());

    /**
     * @param v View类型
     *       Activity、Fragment
     *
     */
    public void attachView(T v) {
        mView = v;
    }

    /**
     * 移除View
     */
    public void detachView() {
        // Cancel before dropping the view so Volley does not deliver responses to this presenter's
        // tagged requests after detach.
        cancelAllRequest(); // 取消当前presenter设置tag的请求
        mView = null;
    }

    /**
     * 判定Presenter是否绑定View对象
     */
    public boolean isViewAttached() {
        return mView != null;
    }

    /**
     * 获取当前Presenter绑定的view对象
     */
    public T getView() {
        return mView;
    }

    public void initData(Bundle arguments, Bundle savedInstanceState){

    }

    public void start(Bundle arguments, Bundle savedInstanceState){

    }
    /**
     * This method adds the specified request to the internal queue
     *
     * @param request request object
     * @return The passed in request
     */
    public Request<?> addRequestQueue(Request<?> request) {
        request.setTag(TAG);
        return NLVolley.getRequestQueue().add(request);
    }

    /**
     * @param request 请求
     *
     * 添加请求:包含自动取消同类请求
     */
    public Request<?> addSingleRequestQueue(Request<?> request) {
        // The local variable shadows the instance TAG. The tag is the request's class name, which
        // all presenters share, so detachView does not cancel these requests.
        String TAG = request.getClass().getSimpleName();
        // Cancel first, then add, so only the newest request of this class stays queued.
        cancelAllRequest(TAG); // 先自己取消自己

        request.setTag(TAG);
        return NLVolley.getRequestQueue().add(request);
    }
    /**
     * Cancels all requests in this queue with the given tag. Tag must be non-null
     * and equality is by identity.
     */
    public void cancelAllRequest() {
        NLVolley.getRequestQueue().cancelAll(TAG);
    }

    /**
     * Cancels all requests in this queue with the given tag. Tag must be non-null
     * and equality is by identity.
     */
    public void cancelAllRequest(String TAG) {
        NLVolley.getRequestQueue().cancelAll(TAG);
    }

    /**
     * @param url url
     *
     * 获取真正的url eg. host + url
     */
    public String generateUrl(String url) {
        // The configured host is prefixed to the url as given, with no separator added, e.g. host
        // + "/list".
        return ConfigurationManager.NLConfigurations.getUrl(config_host_service) + url;
    }

    protected static final String config_host_service = "hl.service.app";

    /**
     * 验证第二次网络请求数据是否跟第一次是连贯的
     *
     * @param oldData old response data
     * @param newData new response data
     * @return true:成功
     * false:失败
     */
    public boolean isRightData(NLSResponse oldData, NLSResponse newData) {
        boolean flag = false;
        // With no earlier page or paging info, any response is accepted. Otherwise the pages must
        // be consecutive: if the old page is 2, only page 3 passes.
        if (oldData == null || oldData.getPaging() == null) {
            flag = true;
        } else if (oldData.getPaging().getCurrent() + 1 == newData.getPaging().getCurrent()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断是否有缓存数据
     * @param serverData 服务器
     * @param page 页数
     * @return true 有
     */
    public boolean hasCache(NLSResponse serverData,int page){
        // True only when the held response is for the requested page.
        return serverData != null && serverData.getPaging().getCurrent() == page;
    }

    /**
     * 验证第二次网络请求数据是否跟第一次是连贯的
     *
     * @param oldData old response data
     * @param newData new response data
     * @return true:成功
     * false:失败
     */
    public boolean isRightTimeData(NLSResponse oldData, NLSResponse newData) {
        boolean flag = false;
        if (oldData == null) {
            flag = true;
        } else if (oldData.getPaging().getNext() == newData.getPaging().getCurrtime()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 添加推送支持参数
     * @param valueMap
     */
    protected void addSupport(HashMap<String,String> valueMap){
       String support = ConfigurationManager.NLConfigurations.getParam("hl.app.settings","support");
       // Null or empty config falls back to "3".
       if (TextUtils.isEmpty(support)){
           valueMap.put("support","3");// 未配置时使用默认值
       }else {
           valueMap.put("support",support);
       }
    }
}
