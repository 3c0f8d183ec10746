package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.zaltatro.shortvideo.media.filter.costar.CostarDataCallback;

/**
 * Description:视频录制过程中　预览效果设置相关参数 <br>
 *
 */
public class RecordEffectWrapper {


    private final String TAG = "RecordEffectWrapper";

    /**
     * Created in the constructor and set to null by destroy(). Every method checks it, so after
     * destroy() all setters do nothing and the getters return null.
     */
    private PreviewRender mRenderer;


    /**
     * The renderer is built right away. The controller and GLSurfaceView are handed to
     * PreviewRender and not kept here.
     */
    public RecordEffectWrapper(Context context, MVController controller, GLSurfaceView glSurfaceView) {
        mRenderer = new PreviewRender(context, controller, glSurfaceView);
        Log.d(TAG, "RecordEffectWrapper construct is ok");
    }

    /**
     * 设置预览尺寸
     *
     * @param with   预览宽度
     * @param height 预览高度
     */
    public void setPreviewDataSize(int with, int height) {
        // Negative sizes are dropped without notice, while zero still reaches the renderer.
        if (mRenderer != null && with >= 0 && height >= 0) {
            mRenderer.setPreviewDataSize(with, height);
        }
    }

    /**
     * 调用此函数，结束内部线程
     */
    public void destroy() {

        // Calling destroy() twice does no harm, because the second call finds mRenderer already
        // null.
        if (mRenderer != null) {
            mRenderer.destroy();
            mRenderer = null;
        }
    }

    /**
     * 获取SurfaceTexture
     */
    public SurfaceTexture getSurfaceTexture() {
        if (mRenderer != null) {
            return mRenderer.getSurfaceTexture();
        }
        return null;
    }

    /**
     * 获取预览渲染器
     */
    public PreviewRender getRender() {
        // Returns null once destroy() has run.
        return mRenderer;
    }

    /**
     * 设置合唱回调
     *
     * @param costarDataCallback 合唱数据回调
     */
    public void setCostarCallback(CostarDataCallback costarDataCallback) {
        if (mRenderer != null) {
            mRenderer.setCostarCallback(costarDataCallback);
        }
    }

    /**
     * 设置方向
     *
     * @param rotation 方向
     */
    public void setOrientation(int rotation) {
        if (mRenderer != null) {
            mRenderer.setOrientation(rotation);
        }
    }

    /**
     * 设置前后置摄像头
     *
     * @param cameraID CameraInfo.CAMERA_FACING_BACK = 0或者CameraInfo.CAMERA_FACING_FRONT = 1，前者是后置，后者是前置
     */
    public void setCameraID(int cameraID) {
        if (mRenderer != null) {
            mRenderer.setCameraID(cameraID);
        }
    }

    /**
     * 初始化商汤相关内容
     *
     * @param license         license 路径
     * @param isOnlineLincese 是否在线激活
     * @param sdcardPath      模型路径
     */
    public void initSenseTimeTraker(String license, boolean isOnlineLincese, String sdcardPath) {
        if (mRenderer != null) {
            mRenderer.initHumanAction(license, isOnlineLincese, sdcardPath);
        }
    }

    /**
     * 设置美颜
     *
     * @param blurValue         磨皮数值
     * @param whitenessValue    美白数值
     * @param lookupImageSdcard 滤镜路径
     */
    public void setBeautyFace(float blurValue, float whitenessValue, String lookupImageSdcard) {
        if (mRenderer != null) {
            mRenderer.setBeautyFace(blurValue, whitenessValue, lookupImageSdcard);
        }
    }

    /**
     * 设置大眼
     */
    public void setBigEye(float num) {
        if (mRenderer != null) {
            mRenderer.setBigEye(num);
        }
    }

    /**
     * 设置瘦脸
     */
    public void setThinFace(float num) {
        if (mRenderer != null) {
            mRenderer.setThinFace(num);
        }
    }

    /**
     * Single-filter form of filterSwitch. It passes no second filter (null path, strength 0) and a
     * slide value of 0.
     */
    public void filterSetOnlyOne(String filterPath, float filterStrength) {
        if (mRenderer != null) {
            mRenderer.filterSwitch(filterPath, filterStrength, null, 0.0f, 0.0f);
        }
    }

    /**
     * 设置滤镜
     *
     * @param firstPath      第一个滤镜路径
     * @param firstStrength  第一个滤镜强度
     * @param secondPath     第二个滤镜路径
     * @param secondStrength 第二个滤镜强度
     * @param slideValue     滑动值
     */
    public void filterSwitch(String firstPath, float firstStrength, String secondPath, float secondStrength, float slideValue) {
        if (mRenderer != null) {
            mRenderer.filterSwitch(firstPath, firstStrength, secondPath, secondStrength, slideValue);
        }
    }

    /**
     * 设置没有三维的贴纸路径
     *
     * @param jsonPath json 文件路径
     * @param rootPath json 所在目录
     */
    public void setSticker2DFilter(String jsonPath, String rootPath) {
        if (mRenderer != null) {
            mRenderer.setSticker2DFilter(jsonPath, rootPath);
        }
    }

    /**
     * 设置有立体贴纸施方法
     *
     * @param jsonPath json 文件路径
     * @param rootPath json 所在目录
     */
    public void setSticker3DFilter(String jsonPath, String rootPath) {
        if (mRenderer != null) {
            mRenderer.setSticker3DFilter(jsonPath, rootPath);
        }
    }
}
