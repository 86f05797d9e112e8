/*
 * Builds a fixed catalogue of site entries, each holding a type code, a display name, a background
 * color parsed from a hex string, a drawable logo id and a start URL. initSitesList creates new
 * entries and a new list on every call, in a fixed order, so list positions stay the same across
 * calls. Entries that match none of the five type constants use type 0.
 */
package com.caltaren.bean;

import android.graphics.Color;

import com.caltaren.downloader.R;

import java.util.ArrayList;

public class SitesBean {
    /**
     * These codes go into sitesType, and the catalogue uses 1 to 5 only through these names. An
     * entry given 0 matches none of them.
     */
    public static final int DAILYMOTION_TYPE = 1;
    public static final int VIMEO_TYPE = 2;
    public static final int FUNNYORDIE_TYPE = 3;
    public static final int BREAK_TYPE = 4;
    public static final int LIVE_LEAK_TYPE = 5;
    public int sitesType;
    /**
     * Packed ARGB int returned by Color.parseColor, not the source string; for example "#3c579e"
     * becomes an opaque color int.
     */
    public int bgColor;
    /**
     * Drawable resource id taken from the generated R class.
     */
    public int siteLogoId;
    public String name;
    public String url;

    public SitesBean(int sitestype, String name, String colorStr, int logoId, String url) {
        this.sitesType = sitestype;
        this.name = name;
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so each
        // entry must use a form like "#rrggbb".
        this.bgColor = Color.parseColor(colorStr);
        this.siteLogoId = logoId;
        this.url = url;
    }

    /**
     * Adds twenty entries in insertion order, so index 0 is the first entry built and index 19 the
     * last. Because the constructor parses each color, one bad color string throws and the whole
     * list is lost, not just that entry.
     */
    public static ArrayList<SitesBean> initSitesList() {
        ArrayList<SitesBean> sites = new ArrayList();
        SitesBean fs = new SitesBean(0, "Facebook", "#3c579e", R.drawable.facebook, "https://m.facebook.com");
        sites.add(fs);

        SitesBean igs = new SitesBean(0, "Instagram", "#c83e70", R.drawable.instagram, "https://www.instagram.com");
        sites.add(igs);

        SitesBean ds = new SitesBean(DAILYMOTION_TYPE, "Dailymotion", "#0066dc", R.drawable.dailymotion, "http://dailymotion.com");
        sites.add(ds);

        SitesBean vo = new SitesBean(VIMEO_TYPE, "Vimeo", "#00b9ee", R.drawable.vimeo, "https://vimeo.com");
        sites.add(vo);


        SitesBean gvs = new SitesBean(0, "GameVideo", "#252a50", R.drawable.gamevideo, "http://goplay.com");
        sites.add(gvs);

        SitesBean tus = new SitesBean(0, "Tumblr", "#34495f", R.drawable.tumblr, "https://www.tumblr.com");
        sites.add(tus);

        SitesBean mgs = new SitesBean(0, "123Movies", "#182034", R.drawable.movie123, "https://gomovices.to");
        sites.add(mgs);

        SitesBean dis = new SitesBean(0, "Discovery", "#10518c", R.drawable.discovery, "https://www.discovery.com");
        sites.add(dis);


        SitesBean fos = new SitesBean(FUNNYORDIE_TYPE, "FunnyorDie", "#000000", R.drawable.funnyordie, "http://www.funnyordie.com");
        sites.add(fos);

        SitesBean vis = new SitesBean(0, "Vine", "#01b386", R.drawable.vine, "http://vine.co");
        sites.add(vis);

        SitesBean lvs = new SitesBean(LIVE_LEAK_TYPE, "LiveLeak", "#c61b00", R.drawable.liveleak, "http://www.liveleak.com");
        sites.add(lvs);

        SitesBean bks = new SitesBean(BREAK_TYPE, "Break", "#000000", R.drawable.breakcom, "http://www.break.com");
        sites.add(bks);

        SitesBean clos = new SitesBean(0, "Cloudy", "#e3f3fd", R.drawable.cloudy, "http://www.cloudy.ec");
        sites.add(clos);

        SitesBean mixs = new SitesBean(0, "Mixcloud", "#192c3d", R.drawable.mixcloud, "http://www.mixcloud.com");
        sites.add(mixs);

        SitesBean tls = new SitesBean(0, "Tune", "#0066cc", R.drawable.tunepk, "http://tune.pk");
        sites.add(tls);

        SitesBean m23s = new SitesBean(0, "123Music", "#1b1b1b", R.drawable.music123, "https://www.123music.to");
        sites.add(m23s);

        SitesBean macs = new SitesBean(0, "SapoVideos", "#232323", R.drawable.sapovideo, "http://videos.sapo.pt");
        sites.add(macs);

        SitesBean ipls = new SitesBean(0, "IPL2016", "#0d1433", R.drawable.iplt20, "http://www.iplt20.com");
        sites.add(ipls);

        SitesBean wDs = new SitesBean(0, "WhatsAppDaily", "#00d95f", R.drawable.whatsapp, "http://funnymp4.net");
        sites.add(wDs);

        SitesBean pws = new SitesBean(0, "PagalWorld", "#016397", R.drawable.pagalworld, "http://bit.ly/19l1kj7");
        sites.add(pws);

        return sites;
    }
}
