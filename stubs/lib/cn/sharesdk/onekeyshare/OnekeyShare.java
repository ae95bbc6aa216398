// Stand-in for the sharing SDK's share sheet: show() opens an AlertDialog titled with the share title,
// whose message holds the text and the url that would be shared. Other setters are accepted and ignored.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

    private String mTitle;
    private String mText;
    private String mUrl;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setPlatform(String platform) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(mTitle)
                .setMessage(mText + "\n" + mUrl)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
