// Stand-in for the Dailymotion / YouTube Data API v3 / Vimeo API / Dailymotion player
// metadata / KeepVid servers and the media hosts, used by the tests and the start of the app.
// This file holds the small catalog the server computes its answers from.
package videosites;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Catalog {

    static final String DM = "dailymotion", YT = "youtube", VM = "vimeo";
    static final String LL = "liveleak", BR = "break", FD = "funnyordie";

    // Date of the first entry of each site; later entries are one day older each.
    static final long FIRST_TIME = 1488362400L; // 2017-03-01T10:00:00Z

    static final class Video {
        final String site, id, title, description;
        final int duration;  // seconds
        final long time;     // epoch seconds
        final int index;     // position in the whole catalog
        boolean m3u8Only;    // Dailymotion: no video/mp4 sources
        boolean noDownload;  // Vimeo: privacy.download false

        Video(String site, String id, String title, String description, int duration, long time, int index) {
            this.site = site;
            this.id = id;
            this.title = title;
            this.description = description;
            this.duration = duration;
            this.time = time;
            this.index = index;
        }
    }

    static final List<Video> ALL = new ArrayList<>();

    static {
        // Dailymotion, in trending order
        add(DM, "x5ab12", 125, "Morning Surf Session in Biarritz", "Clean waves at dawn on the Basque coast.");
        add(DM, "x5ab13", 412, "Guitar Lesson for Beginners", "Three chords and a strumming pattern.");
        add(DM, "x5ab14", 298, "Top 10 Goals of the Week", "The best strikes from the weekend games.");
        add(DM, "x5ab15", 731, "Street Food Tour of Bangkok", "Noodles, skewers and mango sticky rice.");
        add(DM, "x5ab16", 186, "Paris Marathon Highlights", "Forty thousand runners through the city.");
        add(DM, "x5ab17", 540, "How to Bake Sourdough Bread", "A \"simple\" starter,\nthen a long rise.");
        add(DM, "x5ab18", 64, "Cat Meets Cucumber", "A very surprised cat.");
        add(DM, "x5ab19", 353, "Electric Guitar Solo Live", "Recorded on stage in Lyon.");
        add(DM, "x5ab1a", 247, "Mountain Bike Downhill Run", "Helmet camera, steep trail, no brakes.");
        add(DM, "x5ab1b", 602, "Funny Dogs Compilation", "Dogs doing dog things.");
        add(DM, "x5ab1c", 1840, "Full Documentary: Deep Ocean Life", "Creatures of the abyss, in full.");
        add(DM, "x5ab1d", 421, "Evening News Recap", "The day's headlines in seven minutes.");
        add(DM, "x5ab1e", 488, "Tiny House Makeover", "Twenty square metres, fully rebuilt.");
        add(DM, "x5ab1f", 215, "Drone Flight over Iceland", "Glaciers, waterfalls and black sand.");
        add(DM, "x5ab20", 333, "Chess Tricks to Win Fast", "Five traps every player should know.");
        add(DM, "x5ab21", 276, "Skateboard Tricks in Barcelona", "Kickflips by the harbour.");
        add(DM, "x5ab22", 905, "Rainy Day Jazz Piano", "Soft piano for a grey afternoon.");
        add(DM, "x5ab23", 3600, "Space Launch Countdown", "The last hour before lift-off.");
        add(DM, "x5ab24", 1210, "Retro Game Speedrun", "A classic platformer in twenty minutes.");
        add(DM, "x5ab25", 690, "Yoga for Stiff Backs", "Gentle stretches for office workers.");
        add(DM, "x5ab26", 812, "Winter Camping in Lapland", "Minus thirty and a warm tent.");
        add(DM, "x5ab27", 377, "Kitchen Knife Skills", "Dice, julienne and chiffonade.");
        // YouTube
        add(YT, "ytSample001", 253, "Learn Drums in 10 Minutes", "Basic beats for the absolute beginner.");
        add(YT, "ytSample002", 185, "Epic Drums Battle", "Two drummers, one stage.");
        add(YT, "ytSample003", 3600, "Relaxing Rain Sounds for Sleep", "One hour of gentle rain.");
        add(YT, "ytSample004", 492, "Homemade Pizza Recipe", "Dough, sauce & a very hot oven.");
        add(YT, "ytSample005", 131, "Cute Puppies Playing", "Six puppies and a ball.");
        add(YT, "ytSample006", 367, "Lunar Eclipse Explained", "Why the moon turns red.");
        add(YT, "ytSample007", 604, "Best Football Skills 2017", "Dribbles, flicks and nutmegs.");
        add(YT, "ytSample008", 420, "Origami Crane Tutorial", "Fold a paper crane step by step.");
        add(YT, "ytSample009", 1500, "Building a Wooden Canoe", "From cedar strips to the lake.");
        add(YT, "ytSample010", 725, "City Cycling Vlog", "Commuting through Amsterdam.");
        // Vimeo
        add(VM, "201234561", 95, "Tokyo Night Timelapse", "Shinjuku lights from dusk to dawn.");
        add(VM, "201234562", 142, "Desert Stars Timelapse", "The Milky Way over the Atacama.");
        add(VM, "201234563", 720, "Short Film: The Letter", "A story told without words.");
        add(VM, "201234564", 310, "Wedding Highlights in Tuscany", "A summer wedding among the vines.");
        add(VM, "201234565", 88, "Abstract Motion Design Reel", "Shapes, colour and rhythm.");
        add(VM, "201234566", 264, "Surfing the North Shore", "Big winter swell on Oahu.");
        add(VM, "201234567", 198, "Wedding Dance Surprise", "The guests join in.");
        add(VM, "201234568", 450, "Studio Session Outtakes", "Mistakes and laughter.");
        // Other sites, reachable through KeepVid only
        add(LL, "3e7_1488300000", 47, "Storm Chasers Close Call", "A tornado crosses the road.");
        add(BR, "dog-rides-skateboard-2913725", 58, "Dog Rides Skateboard", "Down the whole street.");
        add(FD, "5f3a9c21d4", 162, "Office Prank Gone Wrong", "The stapler in jelly, again.");

        byId("x5ab23").m3u8Only = true;
        byId("201234564").noDownload = true;
        byId("201234568").noDownload = true;
    }

    private static void add(String site, String id, int duration, String title, String description) {
        int n = 0;
        for (Video v : ALL) {
            if (v.site.equals(site)) {
                n++;
            }
        }
        ALL.add(new Video(site, id, title, description, duration, FIRST_TIME - 86400L * n, ALL.size()));
    }

    static Video byId(String id) {
        for (Video v : ALL) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }

    // Entries of a site whose title holds every word of the query (whole words, any case).
    static List<Video> search(String site, String query) {
        Set<String> want = words(query);
        List<Video> out = new ArrayList<>();
        for (Video v : ALL) {
            if (v.site.equals(site) && words(v.title).containsAll(want)) {
                out.add(v);
            }
        }
        return out;
    }

    static Set<String> words(String s) {
        Set<String> w = new HashSet<>();
        if (s != null) {
            for (String p : s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                if (!p.isEmpty()) {
                    w.add(p);
                }
            }
        }
        return w;
    }

    // Media files an entry offers, named "<quality>.<ext>".
    static List<String> files(Video v) {
        List<String> f = new ArrayList<>();
        if (v.site.equals(DM)) {
            for (String q : new String[] {"auto", "240", "480", "720"}) {
                f.add(q + ".m3u8");
                f.add(q + ".ts");
                if (!v.m3u8Only && !q.equals("auto")) {
                    f.add(q + ".mp4");
                }
            }
        } else {
            f.add("720.mp4");
            f.add("360.mp4");
            f.add("audio.m4a");
        }
        return f;
    }

    // Byte size of a binary media file: a base per quality plus 1000 per catalog index.
    static long size(Video v, String quality) {
        int base;
        switch (quality) {
            case "audio": base = 100000; break;
            case "240": base = 110000; break;
            case "auto": base = 130000; break;
            case "360": base = 150000; break;
            case "480": base = 190000; break;
            case "720": base = 250000; break;
            default: return -1;
        }
        return base + 1000L * v.index;
    }

    private static final Object[][] PAGES = {
        {YT, Pattern.compile("^https?://(?:www\\.|m\\.)?youtube\\.com/watch\\?(?:.*&)?v=([\\w-]+)")},
        {YT, Pattern.compile("^https?://youtu\\.be/([\\w-]+)")},
        {VM, Pattern.compile("^https?://(?:www\\.)?vimeo\\.com/(\\d+)")},
        {LL, Pattern.compile("^https?://(?:m\\.|www\\.)?liveleak\\.com/view\\?(?:.*&)?i=(\\w+)")},
        {BR, Pattern.compile("^https?://(?:www\\.)?break\\.com/video/([\\w-]+)")},
        {FD, Pattern.compile("^https?://(?:www\\.)?funnyordie\\.com/videos/(\\w+)")},
    };

    // The catalog entry shown on a video page URL, or null.
    static Video byPageUrl(String url) {
        for (Object[] p : PAGES) {
            Matcher m = ((Pattern) p[1]).matcher(url.trim());
            if (m.find()) {
                Video v = byId(m.group(1));
                return v != null && v.site.equals(p[0]) ? v : null;
            }
        }
        return null;
    }
}
