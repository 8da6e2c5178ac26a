/*
 * Base for presenters that an owning screen fills through setActivity, setHandler, setModel and
 * setArguments, then drives through lifecycle hooks such as onCreate, onStart, onPause and
 * onDetach, most of them empty here. post, postDelayed and removeCallbacks route work through
 * ThreadUtil with the stored handler, which onDetach nulls while marking the presenter destroyed.
 * loadIfNeeded calls onLoadData only when needsLoad is true, which it never is in this class.
 * Static helpers test responses and lists for usable data.
 */
package app.presenter.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralrivia.tool.bean.response.base.ArrayDataBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.data.DataItem;
import app.model.base.BaseModel;
import app.util.ThreadUtil;

import java.util.List;

public class BasePresenter<IModelImp extends BaseModel>  {

    /**
     * activity, model and handler come only from the setters. finishActivity, getString and
     * anything else reading activity will throw before setActivity.
     */
    public Activity activity = null;
    public IModelImp model = null;

    public Bundle arguments = null;
    /**
     * Passed to ThreadUtil on each post; null before setHandler and after onDetach.
     */
    public Handler handler = null;

    /** 标识Presenter是否已被销毁 */
    public boolean destroyed = false;

    public void post(Runnable runnable){
        ThreadUtil.post(handler, runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis){
        ThreadUtil.postDelayed(handler, runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable){
        ThreadUtil.removeCallbacks(handler, runnable);
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
        // Lets Parcelable values in the bundle be rebuilt with this presenter's class loader.
        arguments.setClassLoader(this.getClass().getClassLoader());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setModel(IModelImp model) {
        this.model = model;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void finishActivity() {
        activity.finish();
    }

    public void onStart() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onPause() {

    }

    public void onDetach() {
        handler = null;
        destroyed = true;
    }


    public void onLoadMore() {

    }

    public void onLoadData(){

    }

    public void onReload() {

    }

    public void loadIfNeeded() {
        if (needsLoad()) {
            onLoadData();
        }
    }

    public boolean needsLoad() {
        return false;
    }

    public String getString(int id) {
        return activity.getResources().getString(id);
    }

    public static <T > boolean isNotEmptyList(List<T> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Needs the nested list to be non-empty, so an empty page counts as no data.
     */
    public static <T extends DataItem> boolean hasArrayData(ResponseBean<ArrayDataBean<T>> response) {
        return response != null && response.data != null && response.data.list != null && !response.data.list.isEmpty();
    }

    public static <T extends DataItem> boolean hasListData(ResponseBean<List<T>> response) {
        return response != null && response.data != null && !response.data.isEmpty();
    }

    /**
     * Checks only that data is non-null, so an empty list or an empty bean passes.
     */
    public static <T > boolean hasData(ResponseBean<T> response) {
        return response != null && response.data != null ;
    }
}
