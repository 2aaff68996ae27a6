package com.bralalia.android.mobile.util;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;

public class StatusMediaExtractor {

    List<Status> statuses;
    HashMap<Long, String> mediaUrls = new HashMap<Long, String>();
    String lastExpandedUrl;

    public StatusMediaExtractor(List<Status> statuses) {
        this.statuses = statuses;
    }

    public String findJpgUrl(final String text) {

        Pattern urlPattern = Pattern
                .compile("\\(?(http://|https://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");

        Matcher matcher = urlPattern.matcher(text);
        String url = "";

        try {
            while (matcher.find()) {
                String u = matcher.group();
                boolean isHttp = u.startsWith("http") || u.startsWith("https");
                boolean isJpg = u.endsWith("jpg");
                if (isHttp && isJpg) {
                    url = u;
                }
            }
        } catch (Exception e) {
        }

        return url;
    }

    public void processAll() {

        for (Status status : statuses) {
            extractMediaUrl(status);
        }
    }


    public void fetchExpandedImage(final Long id, String expandedUrl) {
        if ((expandedUrl.contains(" "))) {
            return;
        }

        // The request runs asynchronously. Its listener overwrites the shared lastExpandedUrl, set
        // to "" on error, and stores into mediaUrls under the captured id only when a non-empty
        // match was found.
        AndroidNetworking.get(expandedUrl)
                .build()
                .getAsString(new StringRequestListener() {

                    @Override
                    public void onError(ANError error) {
                        lastExpandedUrl = "";
                    }

                    @Override
                    public void onResponse(final String response) {

                        try {
                            lastExpandedUrl = findJpgUrl(response);
                            if (lastExpandedUrl.length() > 0) {
                                mediaUrls.put(id, lastExpandedUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    public void extractMediaUrl(Status status) {

        // An id already in mediaUrls is skipped, so repeated processAll calls do no work for
        // resolved statuses. Statuses whose download has not answered yet are fetched again.
        if (mediaUrls.containsKey(status.getId())) {
            return;
        }

        String url = null;

        MediaEntity[] mediaEntities = status.getMediaEntities();

        URLEntity[] urlEntities = status.getURLEntities();

        // Each media entity overwrites the entry, so when there are several, the last one's URL is
        // kept. Any non-null url, here or in the next stage, stops the later stages.
        for (MediaEntity mediaEntity : mediaEntities) {
            url = mediaEntity.getMediaURL() + "";
            mediaUrls.put(status.getId(), url);
        }

        if (url == null) {

            for (URLEntity urlEntity : urlEntities) {
                Pattern urlPattern = Pattern.compile(
                        "\\(?(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");
                Matcher matcher = urlPattern.matcher(urlEntity.toString());
                while (matcher.find()) {
                    if (matcher.group().startsWith("http://instagram")) {
                        url = urlEntity.getExpandedURL() + "media/";
                        mediaUrls.put(status.getId(), url);
                    }
                }
            }
        }

        // if there are no media urls yet, try to get it from url entity (additional info)
        if (url == null) {
            for (URLEntity urlEntity : urlEntities) {
                // An entity without an expanded URL is skipped.
                if (urlEntity.getExpandedURL() != null) {
                    // Every link with an expanded URL triggers its own download, and each image
                    // found is put under the same status id, so the answer that arrives last wins.
                    fetchExpandedImage(status.getId(), urlEntity.getExpandedURL());
                }
            }
        }
    }

    public HashMap<Long, String> getMediaUrls() {
        return mediaUrls;
    }
}
