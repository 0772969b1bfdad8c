/*
 * Asks the server for version information, sending apptype as the string 1, and parses the reply
 * into UpdateManager.Version.
 */
package com.quanenix.ruguo.biz;

import com.quanenix.lib.utils.LogUtil;
import com.quanenix.lib.utils.UpdateManager;
import com.quanenix.ruguo.biz.base.HttpBiz;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionBiz extends HttpBiz {
    public VersionBiz() {
    }

    public void getVersion() {
        JSONObject parts = new JSONObject();
        try {
            parts.put("apptype", "1");
        } catch (JSONException e) {
            LogUtil.error(VersionBiz.class, e.getMessage());
        }
        // Set before doPost so the flag is already off when this request starts.
        isShowLoading(false);
        doPost("https://www.tripguide.example/mobile/setting/getVersionInfo.html", parts, UpdateManager.Version.class);
    }
}
