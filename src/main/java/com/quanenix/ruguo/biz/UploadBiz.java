/*
 * Uploads local image files as a form to one endpoint and expects an UploadList back, starting
 * from either one path or a list of Img entries.
 */
package com.quanenix.ruguo.biz;

import com.quanenix.lib.http.model.HttpParams;
import com.quanenix.ruguo.bean.Img;
import com.quanenix.ruguo.bean.UploadList;
import com.quanenix.ruguo.biz.base.HttpBiz;

import java.io.File;
import java.util.List;

public class UploadBiz extends HttpBiz {

    public UploadBiz() {
    }

    public void upload(String filePath) {
        HttpParams formBody = new HttpParams();
        formBody.addFileParam("imgFile", new File(filePath));
        doUpload("https://www.tripguide.example/mobile/upload/uploadAttachement.html", formBody, UploadList.class);
    }

    /**
     * Every file goes under the same imgFile field. An empty list still sends a form with no file,
     * and a null path throws from new File.
     */
    public void upload(List<Img> images) {
        HttpParams formBody = new HttpParams();
        for (Img image : images) {
            formBody.addFileParam("imgFile", new File(image.path));
        }
        doUpload("https://www.tripguide.example/mobile/upload/uploadAttachement.html", formBody, UploadList.class);
    }
}
