package com.cyvorio.base.service.share;

import java.io.Serializable;

/**
 * What is shared: text, links and pictures, as the share targets take them.
 */
public class ShareContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String titleUrl;
    public String text;
    public String content;
    public String summary;
    public String description;
    public String url;
    public String imageUrl;
    public String iconUrl;
    public String thumbUrl;
    public String site;
    public String siteUrl;
    public String siteName;
    public String appName;
}
