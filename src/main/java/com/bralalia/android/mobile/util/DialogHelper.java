/*
 * Static helpers shared across screens. One progress dialog and one internet dialog are held in
 * static fields, so repeated calls replace or reuse them. The rest are drawable pickers that cycle
 * by index, file-name checks by extension substring, a file size in megabytes and a short form for
 * large counts.
 */
package com.bralalia.android.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralalia.android.thailand_tango.mobile.R;

import java.io.File;
import java.text.DecimalFormat;

public class DialogHelper {
    /**
     * Shared by showProgress and dismissProgressDialog; the reference stays here after dismissal.
     */
    public static Dialog progressDialog;
    private static android.support.v7.app.AlertDialog internetDialog;

    /**
     * Cycles through eight drawables: index 10 gives 10 % 8 = 2, so blur_2. A negative index
     * leaves a negative remainder that matches no case, so blur_0 is returned.
     */
    public static int getBlurResource(int index) {
        int music_art_res = R.drawable.blur_0;
        switch (index % 8) {
            case 0:
                music_art_res = R.drawable.blur_0;
                break;
            case 1:
                music_art_res = R.drawable.blur_1;
                break;
            case 2:
                music_art_res = R.drawable.blur_2;
                break;
            case 3:
                music_art_res = R.drawable.blur_3;
                break;
            case 4:
                music_art_res = R.drawable.blur_4;
                break;
            case 5:
                music_art_res = R.drawable.blur_5;
                break;
            case 6:
                music_art_res = R.drawable.blur_6;
                break;
            case 7:
                music_art_res = R.drawable.blur_7;
                break;
        }
        return music_art_res;
    }

    /**
     * Does nothing when no dialog has been shown yet.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call dismisses an earlier dialog still showing, then makes a new one and replaces the
     * static field.
     */
    public static void showProgress(Context context, String text) {
        dismissProgressDialog();
        progressDialog = new Dialog(context, R.style.TransparentDialog);
        progressDialog.setContentView(R.layout.dialoglayout);
        progressDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams wmlp = progressDialog.getWindow().getAttributes();
        // Moves the window 50 pixels along y from the position its gravity gives it.
        wmlp.y = 50;
        progressDialog.getWindow().setAttributes(wmlp);
        // The layout must contain progressText, otherwise setText fails on null.
        TextView progressTextView = (TextView) progressDialog.findViewById(R.id.progressText);
        progressTextView.setText(text);
        progressDialog.show();
    }

    /**
     * A missing active network and one that is present but not connected both count as offline.
     */
    public static boolean isOffline(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return (activeNetwork == null || !activeNetwork.isConnected());
    }

    /**
     * Matches the extension anywhere in the name and case-sensitively, so "clip.mp4.txt" counts
     * but "CLIP.MP4" does not.
     */
    public static boolean isVideoFile(String fileName) {
        boolean retVal = false;
        String types[] = {".mp4", ".3gp"};
        for (int i = 0; i < types.length; i++) {
            if (fileName.contains(types[i])) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * The only case returns the default as well, so every index gives circular_blur_0.
     */
    public static int getCircularBlurResource(int index) {
        int music_art_res = R.drawable.circular_blur_0;
        switch (index % 3) {
            case 0:
                music_art_res = R.drawable.circular_blur_0;
                break;
        }
        return music_art_res;
    }

    public static void showInternetDialog(final Context context) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle("Check internet");
        builder.setMessage("Internet connection not available or too slow. Please ensure stable Internet connection. Change connection settings")
                .setCancelable(false)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            // Closes the dialog before opening the system settings screen.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // show settings activity
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                context.startActivity(intent);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        // A dialog still showing is kept; otherwise it is built again with this context and
        // listeners.
        if (internetDialog == null || !internetDialog.isShowing()) {
            internetDialog = builder.create();
        }


        // Button colours are set in the show callback because AlertDialog buttons exist only once
        // the dialog is shown. A listener set here replaces the one from an earlier call on a kept
        // dialog.
        internetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                internetDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                internetDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(Color.parseColor("#333333"));
            }
        });

        if (internetDialog != null && !internetDialog.isShowing()) {
            internetDialog.show();
        }
    }

    /**
     * Uses the same case-sensitive substring match as isVideoFile, over three image extensions.
     */
    public static boolean isImageFile(String fileName) {
        boolean retVal = false;
        String types[] = {".jpeg", ".jpg", ".png"};
        for (int i = 0; i < types.length; i++) {
            if (fileName.contains(types[i])) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Covers the video and image lists plus four document extensions, matched the same way.
     */
    public static boolean isSupportedFile(String fileName) {
        boolean retVal = false;
        String types[] = {".mp4", ".3gp", ".jpeg", ".jpg", ".png", ".docx", ".pptx", ".xlsx", ".pdf"};
        for (int i = 0; i < types.length; i++) {
            if (fileName.contains(types[i])) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * A missing file has length 0 and gives 0; 3145728 bytes gives 3.0.
     */
    public static float getFileSizeMb(String fileName) {
        File file = new File(fileName);
        double file_in_mb = file.length() / 1024.00 / 1024.00;
        return (float) file_in_mb;
    }

    /**
     * Divides by the power of 1000 found from the base-10 log and appends its letter: "1500"
     * becomes 1.5 plus k, giving "1.5k". "12500" gives "12.5k", which is over four characters, so
     * the decimal part is stripped to "12k". Below 1000 the suffix is a space, so "500" gives "500
     * ". Text that does not parse returns "0".
     */
    public static String abbreviateNumber(String numberString) {
        String rVal = "0";

        // Abbreviate People Count for views/likes/dislikes
        double m;
        try {
            m = Double.parseDouble(numberString);

            if (m == 0) return "0";

            DecimalFormat decFormat = new DecimalFormat("#,###.#");
            int power;
            String suffix = " kmbt";
            power = (int) StrictMath.log10(m);
            m = m / (Math.pow(10, (power / 3) * 3));
            rVal = decFormat.format(m) + suffix.charAt(power / 3);
            if (rVal.length() > 4) {
                rVal = rVal.replaceAll("\\.[0-9]+", "");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return rVal;
    }
}
