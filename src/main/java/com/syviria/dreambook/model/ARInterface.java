package com.syviria.dreambook.model;

/**
 * AR 界面: 显示和隐藏 marker 上的模型、图片、视频、网页, 播放音频
 */
public interface ARInterface {
    void showModel(BaseModel model);

    void hideModel(BaseModel model);

    boolean isShowModel();

    BaseModel getModel3D();

    void showImage(Image2D image);

    void hideImage(Image2D image);

    void showVideo(Video2D video);

    void hideVideo(Video2D video);

    void showWebsite(Website website);

    void hideWebsite(Website website);

    void playAudio(Audio audio);

    void pauseAudio();

    void restartAudio();

    void stopAudio(boolean isDelay);

    /** Places a (user-added) 3D button of the current page on the reading view. */
    void addView(Button3D button);
}
