// Plain stand-in for JPush Android's cn.jpush.android.api.TagAliasCallback (the SDK is not served).
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to JPushInterface.setAliasAndTags; 0 means the alias and tags were set.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
