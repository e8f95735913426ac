/*
 * Fetches an image on a background thread, may save and cache it, and shows it in an ImageView on
 * the UI thread. doInBackground reads its inputs by position, stores the view and type in fields,
 * and returns a bitmap that onPostExecute displays or replaces with a default. With a blank local
 * path the URL is only decoded. Otherwise the bitmap is saved to that path and, depending on the
 * type, cropped to a circle and put into a UAiCache map keyed by the id.
 */
package com.zalrilin.alarmclock.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;

import java.io.IOException;

/**
 * @DESCRIPTION ｛从网络上下载图片并显示｝
 */
public class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap>
{

    private ImageView imageView = null;

    /**
     * type=assistant,member,video,present
     */
    private String mType;

    @Override
    protected Bitmap doInBackground(Object... params)
    {
        // Parameters in order: ImageView, URL, local path, Long id, type string; with fewer than
        // five, null comes back and, as mType stays null, onPostExecute leaves the view alone.
        if (params != null && params.length >= 5)
        {
            imageView = (ImageView) params[0];
            String imgUrl = (String) params[1];
            String imgPath = (String) params[2];
            Long id = (Long) params[3];
            String type = (String) params[4];
            mType = type;

            Bitmap bitmap = null;
            try
            {
                // No path means nothing to save, so the decoded bitmap is shown without cropping
                // or caching, whatever the type.
                if (StringUtil.isBlank(imgPath))
                {
                    bitmap = UAiImageUtil.decodeUrl(imgUrl);
                }
                else
                {
                    // only URLs longer than the bare server prefix point to an image
                    if (StringUtil.isNotBlank(imgUrl) && imgUrl.length() > "http://s1.host.example/social".length())
                    {
                        bitmap = UAiImageUtil.decodeUrl(imgUrl);
                    }
                    // A null bitmap here, from a short URL or a failed decode, skips saving and
                    // caching and reaches onPostExecute as null.
                    if (bitmap != null)
                    {
                        if (StringUtil.equals("assistant", type))
                        {
                            Bitmap circleBitmap = UAiImageUtil.getCircleBitmap(bitmap);
                            if (circleBitmap != null)
                            {
                                // 保存圆角图片
                                UAiImageUtil.saveImageFile(circleBitmap, imgPath);
                                UAiCache.putAssistant(id, circleBitmap);
                                // The square source is recycled only after the circle copy exists,
                                // and the circle becomes the result so the view and cache share
                                // one bitmap.
                                bitmap.recycle();
                                bitmap = circleBitmap;
                            }
                            else
                            {
                                // A failed crop yields null, so the default photo is shown instead
                                // of the uncropped image.
                                bitmap = null;
                            }
                        }
                        else if (StringUtil.equals("member", type))
                        {
                            Bitmap circleBitmap = UAiImageUtil.getCircleBitmap(bitmap);
                            if (circleBitmap != null)
                            {
                                UAiImageUtil.saveImageFile(circleBitmap, imgPath);
                                UAiCache.mFriendPhotos.put(id, circleBitmap);
                                bitmap.recycle();
                                bitmap = circleBitmap;
                            }
                            else
                            {
                                bitmap = null;
                            }

                        }
                        else if (StringUtil.equals("video", type))
                        {
                            // Video and present pictures are stored uncropped; an unknown type is
                            // saved to disk but put in no cache.
                            UAiImageUtil.saveImageFile(bitmap, imgPath);
                            UAiCache.mVideoPictures.put(id, bitmap);
                        }
                        else if (StringUtil.equals("present", type))
                        {
                            UAiImageUtil.saveImageFile(bitmap, imgPath);
                            UAiCache.mPresentPictures.put(id, bitmap);
                        }
                        else
                        {
                            UAiImageUtil.saveImageFile(bitmap, imgPath);
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // A network or file error returns null, letting onPostExecute fall back to a
                // default.
                bitmap = null;
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Runs on the UI thread. A null result shows a default image for assistant, member and video
     * only. Other types leave the view as it is.
     */
    @Override
    protected void onPostExecute(Bitmap result)
    {
        if (result != null)
        {
            imageView.setImageBitmap(result);
        }
        else
        {
            // 默认
            if (StringUtil.equals(mType, "assistant") || StringUtil.equals(mType, "member"))
            {
                imageView.setImageResource(R.drawable.default_photo);
            }
            else if (StringUtil.equals(mType, "video"))
            {
                imageView.setImageResource(R.drawable.default_video_pic);
            }
        }
    }

}
