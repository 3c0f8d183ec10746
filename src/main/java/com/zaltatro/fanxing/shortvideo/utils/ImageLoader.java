package com.zaltatro.fanxing.shortvideo.utils;

import android.net.Uri;

import com.facebook.drawee.a.a.b_2;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.c.g;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.StringUtils;

public class ImageLoader {


    public static void setResourceImage(SimpleDraweeView simpleDraweeView, final int resId){
        if(simpleDraweeView != null){
            // The "res" scheme with the resource id as path makes Fresco load a bundled resource.
            Uri uri = new Uri.Builder().scheme("res")
                    .path(String.valueOf(resId))
                    .build();
            simpleDraweeView.setImageURI(uri);
        }
    }

    public static void setResourceImageWithRatio(SimpleDraweeView simpleDraweeView, final int resId,float aspectRatio){
        if(simpleDraweeView != null){
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(resId))
                    .build();

            com.facebook.drawee.d.a_2 controller=b_2.a()
                    .a(uri)
                    .a(true)
                    .i();

            // Zero or negative leaves the view's existing aspect ratio unchanged.
            if(aspectRatio > 0){
                simpleDraweeView.setAspectRatio(aspectRatio);
            }

            simpleDraweeView.setController(controller);
        }
    }

    /**
     * 加载图片回调
     */
    public static void loadResourceImageWithListener(SimpleDraweeView simpleDraweeView, final int resId,
                                                     com.facebook.drawee.controller.c listener,int w,int h){
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resId))
                .build();
        com.facebook.imagepipeline.common.b requestOptions=com.facebook.imagepipeline.common.b.b().a(false).h();

        ImageRequest request = ImageRequestBuilder.a(ImageRequest.a(uri))
                .a(new com.facebook.imagepipeline.common.d(w, h))
                .a(requestOptions)
                .o();

        b_2.c().a(request, (Object) null);

        com.facebook.drawee.d.a_2 controller=((com.facebook.drawee.a.a.d) b_2.a().a(uri)
                .b(request)
                .a(simpleDraweeView.getController()))
                .a(listener)
                .i();
        simpleDraweeView.setController(controller);
    }

    /**
     * 加载网络图片
     */
    public static void loadUrlImage(SimpleDraweeView simpleDraweeView, String gifUrl,int resPlaceHolder,boolean circle){
        // nullToEmpty keeps a null URL from reaching Uri.parse.
        Uri uri = Uri.parse(StringUtils.nullToEmpty(gifUrl));
        if(uri != null){
            com.facebook.drawee.d.a_2 controller = b_2.a()
                    .a(uri)
                    .a(simpleDraweeView.getController())
                    .i();

            com.facebook.drawee.generic.a_2 hierarchy = simpleDraweeView.getHierarchy();

            // The hierarchy belongs to the view and persists across calls. Id 0 keeps the previous
            // placeholder, and circle=false keeps any rounding set earlier.
            if(resPlaceHolder > 0){
                hierarchy.a(resPlaceHolder);
            }

            if(circle){
                hierarchy.a(RoundingParams.e());
            }

            simpleDraweeView.setController(controller);
        }
    }

    public static void loadBorderedUrlImage(SimpleDraweeView simpleDraweeView, String gifUrl,int resPlaceHolder,boolean circle,int borderColor,int borderWidth){
        // gifUrl must be non-null because Uri.parse rejects null.
        Uri uri = Uri.parse(gifUrl);
        loadBorderedUriImage(simpleDraweeView,uri,resPlaceHolder,circle,borderColor,borderWidth);
    }

    public static void loadBorderedResourceImage(SimpleDraweeView simpleDraweeView,final int resId,int resPlaceHolder,boolean circle,int borderColor,int borderWidth){
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(resId))
                .build();

        loadBorderedUriImage(simpleDraweeView, uri,resPlaceHolder, circle, borderColor, borderWidth);
    }

    public static void loadBorderedUriImage(SimpleDraweeView simpleDraweeView, Uri uri,int resPlaceHolder,boolean circle,int borderColor,int borderWidth) {
        RoundingParams rp = new RoundingParams();
        // Border is added only for a positive width.
        if(borderWidth > 0) {
            rp.a(borderColor, borderWidth);
        }
        rp.a(true);

        com.facebook.drawee.d.a_2 controller = b_2.a()
                .a(uri)
                .a(simpleDraweeView.getController())
                .i();

        com.facebook.drawee.generic.a_2 hierarchy = simpleDraweeView.getHierarchy();

        if(resPlaceHolder > 0){
            hierarchy.a(resPlaceHolder);
        }

        // rp, including its border, is applied only when circle is true, so a border never shows
        // on an uncircled image.
        if(circle){
            hierarchy.a(rp);
        }

        simpleDraweeView.setController(controller);
    }

    public static void fetchBitmap(Uri uri,int width,int height, com.facebook.imagepipeline.d.b bitmapDataSubscriber){
        com.facebook.imagepipeline.common.b requestOptions=com.facebook.imagepipeline.common.b.b()
                .c(true)
                .b(true)
                .h();
        com.facebook.imagepipeline.common.d resizeOptions = null;
        // If width or height is 0, no resize options are set and the image is requested at full
        // size.
        if(width != 0 && height != 0) {
            resizeOptions = new com.facebook.imagepipeline.common.d(width,height);
        }
        ImageRequest imageRequest=ImageRequestBuilder.a(uri)
                .a(requestOptions)
                .a(resizeOptions)
                .o();
        g imagePipeline = b_2.c();
        com.facebook.datasource.c<com.facebook.common.references.a_2<com.facebook.imagepipeline.f.c>> dataSource = imagePipeline.b(imageRequest, AppGlobal.getApplication());
        dataSource.a(bitmapDataSubscriber, com.facebook.common.b.a_2.a());
    }
}
