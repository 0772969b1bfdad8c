/*
 * Base Application that, on creation, installs a crash handler and sets up the shared image loader
 * and logging before handing off to the subclass's init(). It keeps a stack of activities that
 * callers push and remove themselves. exitApplication runs the subclass's onDestory, finishes
 * every tracked activity from newest to oldest, and kills the process. An uncaught exception
 * reaches the handler, which calls handlerUncaughtException and so also ends in exitApplication.
 * Helper methods build storage paths from the external storage directory and the package name.
 */
package com.quanenix.lib.app;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.quanenix.lib.utils.CrashHandler;
import com.quanenix.lib.utils.FileUtil;
import com.quanenix.lib.utils.LogUtil;
import com.quanenix.lib.utils.SDCardUtil;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.library.utils.imageloader.core.ImageLoaderConfiguration;
import com.quanenix.library.utils.imageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.Stack;

/**
 * APP application
 *
 */
public abstract class BaseApplication extends Application implements CrashHandler.UncaughtExceptionHanlderListener {

	private String mProjectDir;

	/**
	 * Holds activities in the order they were pushed; nothing is added or removed unless
	 * pushActivity and removeActivity are called.
	 */
	private Stack<Activity> mActivities = new Stack<>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed first, so a crash in the later setup steps or in init() on the main thread
		// also reaches it; it asks the subclass for its log folder through getCrashLogDir.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this) {
			@Override
			protected String getLogDir() {
				return getCrashLogDir();
			}
		});
		initImageLoader();
		LogUtil.init(isDebugModel(), "Vendor");
		// Runs last, so subclass setup can already use ImageLoader and LogUtil.
		init();
	}

	private void initImageLoader(){
		// The loader makes its own disk cache, capped at 50 * 1024 * 1024 = 52,428,800 bytes or 300
		// files; LIFO serves the newest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(300)
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void handlerUncaughtException() {
        exitApplication();
	}

	protected abstract boolean isDebugModel();

	protected abstract String getCrashLogDir();

	protected abstract void onDestory();

	protected abstract void init();

	/**
	 * Returns null when SDCardUtil reports no card; otherwise the result looks like
	 * "/storage/emulated/0/com.example.app".
	 */
	protected String getRootDir() {
		String rootPath = null;
		if (SDCardUtil.isSDCardAvaiable()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(Environment.getExternalStorageDirectory().getPath());
			buffer.append(File.separator);
			buffer.append(getPackageName());
			rootPath = buffer.toString();
		}
		return rootPath;
	}
	
	public String getProjectDir() {
		// The first result is cached, so a card mounted or removed later does not change the
		// returned path.
		if (mProjectDir != null) {
			return mProjectDir;
		}
		StringBuffer buffer = new StringBuffer();
		if (SDCardUtil.isSDCardAvaiable()) {
			buffer.append(Environment.getExternalStorageDirectory().getPath());
			buffer.append(File.separator);
			buffer.append(getPackageName());
		} else {
			// Without a card this falls back to "/sdcard/<package>" rather than null, so callers
			// such as cleanCache always get a path.
			buffer.append(File.separator);
			buffer.append("sdcard");
			buffer.append(File.separator);
			buffer.append(getPackageName());
		}
		
		mProjectDir = buffer.toString();
		return mProjectDir;
	}

    public boolean isTranslucentStatus(){
        return true;
    }
	
	public boolean cleanCache() {
		// Removes the whole project directory tree; the result is whatever FileUtil.deleteDir
		// reports.
		return FileUtil.deleteDir(getProjectDir());
	}

	public void pushActivity(Activity activity) {
		mActivities.push(activity);
	}

	public boolean containActivity(Class<?> clazz){
		Activity act = getActivity(clazz);
		return act != null;
	}

	/**
	 * Scans from the oldest pushed entry and matches the exact class only, so a subclass instance
	 * is not returned and the oldest of several matching instances wins.
	 */
	public Activity getActivity(Class<?> clazz){
		if(mActivities != null) {
			for (Activity activity : mActivities) {
				if (activity.getClass().equals(clazz)) {
					return activity;
				}
			}
		}
		return null;
	}

	public void removeActivity(Activity activity) {
		// Removes only the first occurrence; an activity that is not tracked is ignored.
		int index = mActivities.indexOf(activity);
		if (index != -1) {
			mActivities.remove(index);
		}
	}
	
	private void finishAllActivityIfExist() {
		if(mActivities != null){
			while(!mActivities.isEmpty()) {
				// Removes from the top, so the most recently pushed activity is finished first.
				Activity activity = mActivities.remove(mActivities.size() - 1);
				activity.finish();
			}
		}
	}

	public void exitApplication() {
        // Subclass teardown runs while the activities are still alive; killProcess then ends the
        // process, so nothing after this call runs.
        onDestory();
        finishAllActivityIfExist();
        android.os.Process.killProcess(android.os.Process.myPid());
	}
}
