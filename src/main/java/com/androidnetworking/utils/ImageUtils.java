/*
 * Turns HTTP response bodies into bitmaps and offers small helpers around the networking core:
 * tagging ANError objects, naming cache files, looking up MIME types, copying a body to disk and
 * posting progress to the main thread. decodeBitmap reads the whole body into memory and decodes
 * it once for bounds only. It then gets a target width and height by calling calculateTargetSize
 * twice with the axes swapped, and picks a power-of-two subsample with calculateInSampleSize.
 * Finally it decodes again and shrinks the result if it is still larger than the target. A null
 * decode result becomes a failed ANResponse tagged by withParseError.
 */
package com.androidnetworking.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import okhttp3.Cache;
import okhttp3.Response;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.core.Core;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ProgressListener;

import okio.Okio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;

/**
 * 图片工具类
 */

public class ImageUtils {

    /**
     * Returns the largest power of two not above the smaller of the two source-to-target ratios,
     * so neither decoded side drops below its target. Example: 1000x800 into 250x250 gives ratios
     * 4 and 3.2, so the minimum is 3.2. The loop doubles 1 to 2 and stops before 4, so the result
     * is 2. Ratios under 2 give 1, meaning no subsampling.
     */
    public static int calculateInSampleSize(
            int width, int height, int reqWidth, int reqHeight) {
        double widthRatio = (double) width / reqWidth;
        double heightRatio = (double) height / reqHeight;
        double inSampleSize = Math.min(widthRatio, heightRatio);

        // 取不超过较小比例的最大 2 的幂
        int sampleSize = 1;
        float size = 1;
        while (size * 2 <= inSampleSize) {
            size *= 2;
            sampleSize = (int) size;
        }

        return sampleSize;
    }

    /**
     * Works out the target size of one axis. decodeBitmap calls it once for width and once for
     * height with the requested and source values swapped, so source1 and requestedWidth always
     * belong to the axis being computed. When both requested values are set, the axis is cut to
     * keep the source aspect ratio. For a 1000x500 source and a 200x200 request, the width call
     * keeps 200, while the height call (ratio 2, 200*2 > 200) yields 100. With CENTER_CROP the
     * same request gives 400x200, so the image covers the box.
     */
    private static int calculateTargetSize(int requestedWidth, int requestedHeight, int source1, int source2, ImageView.ScaleType scaleType) {
        int targetSize;
        if (requestedWidth == 0 && requestedHeight == 0) {
            // 如果宽高都未设置 targetSize 等于原始图片尺寸
            targetSize = source1;
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            // 如果按全拉伸处理 未设置时使用原图尺寸
            targetSize = (requestedWidth == 0) ? source1 : requestedWidth;
        } else if (requestedWidth == 0) {
            // 如果宽度未设置
            // 按原图比例由 requestedHeight 计算
            targetSize = (int) ((((double) requestedHeight) / source2) * source1);
        } else if (requestedHeight == 0) {
            // 如果高度为0 直接使用 requestedWidth
            targetSize = requestedWidth;
        } else {
            // 如果宽度和高度都存在
            double ratio = (double) source2 / source1;
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                if (requestedWidth * ratio < requestedHeight) {
                    // 如果按居中裁剪处理 使用 requestedHeight / ratio
                    targetSize = (int) (requestedHeight / ratio);
                } else {
                    targetSize = requestedWidth;
                }
            } else if (requestedWidth * ratio > requestedHeight) {
                targetSize = (int) (requestedHeight / ratio);
            } else {
                targetSize = requestedWidth;
            }
        }
        return targetSize;
    }

    /**
     * 创建磁盘缓存类
     *
     * @param context    环境
     * @param maxSize    缓存最大容量
     * @param customName 自定义文件名
     * @return 磁盘缓存类
     */
    public static Cache createDiskCache(Context context, int maxSize, String customName) {
        // The cache lives in a child of the app's cache directory named by customName, and maxSize
        // is handed to the okhttp Cache as its limit in bytes.
        return new Cache(getCacheFile(context, customName), maxSize);
    }

    /**
     * 解码Bitmap
     *
     * @param response      网络请求返回信息
     * @param maxWidth      图片最大宽度
     * @param maxHeight     图片最大高度
     * @param options       Bitmap解析参数
     * @param decodeConfig  解码配置
     * @param imageScaleType {@link ImageView.ScaleType}
     */
    public static ANResponse<Bitmap> decodeBitmap(Response response, int maxWidth, int maxHeight,
                                                  Bitmap.Config decodeConfig, BitmapFactory.Options options, ImageView.ScaleType imageScaleType) {
        Bitmap bitmap = null;
        byte[] byteArray = new byte[0];
        try {
            // Reads the whole body into one array, which both decodes below reuse. On an
            // IOException the array stays empty, the decode finds no image and the call ends as a
            // parse failure.
            byteArray = Okio.buffer(response.body().source()).readByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (maxWidth == 0 && maxHeight == 0) {
            // 如果没有尺寸要求 尺寸就是原来尺寸
            // 加载 decodeConfig 类型配置
            options.inPreferredConfig = decodeConfig;
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        } else {
            // 只解码边界信息 在 options 中得到图片尺寸
            options.inJustDecodeBounds = true;
            // 直接解码一次 目标是获取原始图片的大小
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;
            // 解析就已经结束了 重新设置 inJustDecodeBounds 为 false 重新解析
            int desiredWidth = calculateTargetSize(maxWidth, maxHeight, actualWidth, actualHeight, imageScaleType);
            // Same helper with the axes swapped, so the height target keeps the source aspect
            // ratio against the width bound.
            int desiredHeight = calculateTargetSize(maxHeight, maxWidth, actualHeight, actualWidth, imageScaleType);
            options.inJustDecodeBounds = false;
            // Subsampling only gets near the target in steps of two. With a 1000x500 source and a
            // 200x100 target both ratios are 5, so the sample is 4. The decode then yields about
            // 250x125, which the check below scales down.
            options.inSampleSize = calculateInSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
            // 解码
            Bitmap tempBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
            // A decode that is already within the target on both sides is kept as is rather than
            // stretched up to the target.
            if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
                // 解码成功 并且大于目标尺寸
                // 需要缩小
                bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                // The subsampled bitmap is freed once the scaled copy exists; only the copy is
                // returned.
                tempBitmap.recycle();
            } else {
                bitmap = tempBitmap;
            }
        }
        // A null bitmap, whether from an empty body or from undecodable bytes, is reported as a
        // parse error with code 0.
        return bitmap == null ? ANResponse.failed(withParseError(new ANError(response))) : ANResponse.success(bitmap);
    }

    public static ANResponse<Bitmap> decodeBitmap(Response response, int maxWidth, int maxHeight,
                                                  Bitmap.Config decodeConfig, ImageView.ScaleType imageScaleType) {
        // Each call gets a fresh Options object, so the flags decodeBitmap sets on it never carry
        // over between decodes.
        return decodeBitmap(response, maxWidth, maxHeight, decodeConfig, new BitmapFactory.Options(), imageScaleType);
    }

    /**
     * 连接错误
     */
    public static ANError withConnectionError(ANError error) {
        // Code 0 marks that no HTTP status exists; the detail string names the kind of failure.
        error.setErrorDetail("connectionError");
        error.setErrorCode(0);
        return error;
    }

    /**
     * 响应错误
     */
    public static ANError withResponseError(ANError error, ANRequest request, int code) {
        // The error first passes through the request's own processError, and the HTTP status and
        // detail are set on whatever object that returns, which need not be the one passed in.
        ANError newError = request.processError(error);
        newError.setErrorCode(code);
        newError.setErrorDetail("responseFromServerError");
        return newError;
    }

    /**
     * 解析错误
     */
    public static ANError withParseError(ANError error) {
        // Shares code 0 with connection errors, so only the detail string tells the two apart.
        error.setErrorCode(0);
        error.setErrorDetail("parseError");
        return error;
    }

    public static File getCacheFile(Context context, String customName) {
        // Resolves to a child of the app cache directory; the file itself is not created here.
        return new File(context.getCacheDir(), customName);
    }

    /**
     * 根据文件名获取文件mime类型
     *
     * @param fileName 文件名
     * @return 文件mime类型
     */
    public static String getMimeType(String fileName) {
        String mimeType = null;
        // The lookup goes by the name's extension through the platform's file-name map, and an
        // unknown or missing extension falls back to the generic binary type.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        mimeType = fileNameMap.getContentTypeFor(fileName);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * 保存流到文件
     *
     * @param response 网络请求结果
     * @param path     目录路径
     * @param fileName 文件名
     * @throws IOException IO异常
     */
    public static void saveToFile(Response response, String path, String fileName) throws IOException {
        // Creates the directory chain if needed, overwrites any file of the same name, and copies
        // the body in 2 KB chunks.
        InputStream is = null;
        FileOutputStream os = null;
        byte buffer[] = new byte[2048];
        int length;
        try {
            is = response.body().byteStream();
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            os = new FileOutputStream(file);
            // 将输入流写入文件
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } finally {
            // Both streams are closed even when the copy fails. Close errors are only printed,
            // while read or write errors still reach the caller.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void notifyProgress(final ProgressListener listener, final long progress, final long total, final long speed, final boolean done) {
        // The listener always runs on the main thread executor. A null listener is checked there, so
        // a task is still posted for it.
        Core.getInstance().getExecutorSupplier().forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {

                if (listener != null) {
                    listener.onProgress(progress, total, speed, done);
                }
            }
        });
    }
}
