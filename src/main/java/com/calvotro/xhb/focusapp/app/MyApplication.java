package com.calvotro.xhb.focusapp.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.util.L;
import com.calvotro.xhb.focusapp.util.PreferencesConfig;

import org.xutils.x;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static final String USER = "userInfo";
    private boolean isNewVersion;
    private PreferencesConfig mPreferencesConfig;

    public MyApplication() {
        if (null == instance) {
            instance = this;
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        mPreferencesConfig = new PreferencesConfig(MyApplication.this);
        boolean pushOpen = mPreferencesConfig
                .getBool(SettingInfo.EVERY_DAY_NOTIFY, true);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        if (pushOpen) {
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.stopPush(this);
        }
        L.i("MyApplication onCreate");
        initImageLoader();
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    private User user;

    private void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    public PreferencesConfig getPreferencesConfig() {
        if (mPreferencesConfig == null) {
            mPreferencesConfig = new PreferencesConfig(MyApplication.this);
        }
        return mPreferencesConfig;
    }

    public User getCurrentUser() {
        if (user == null) {
            Gson gson = new Gson();
            user = gson.fromJson(getPreferencesConfig().getString(USER),
                    User.class);
        }
        return user;
    }

    public void setUser(User u) {
        this.user = u;
        String value = null;
        if (u != null) {
            Gson gson = new Gson();
            value = gson.toJson(u, User.class);
        }
        getPreferencesConfig().setString(USER, value);
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    public void setNewVersion(boolean isNewVersion) {
        this.isNewVersion = isNewVersion;
    }

}
