package com.nordevel.preplay.tool;

/** HTML shown by the loading WebView. */
public class NordevelWeb {
    /** Three dots that pulse in turn on a black page. */
    public static String baselineAnimation = "<html><head><style>"
            + "body{margin:0;background:#000;display:flex;align-items:center;justify-content:center;height:100%}"
            + "span{width:12px;height:12px;margin:0 6px;border-radius:6px;background:#fff;display:inline-block;"
            + "animation:pulse 1.2s infinite ease-in-out}"
            + "span:nth-child(2){animation-delay:.4s}span:nth-child(3){animation-delay:.8s}"
            + "@keyframes pulse{0%,100%{opacity:.2}50%{opacity:1}}"
            + "</style></head><body><span></span><span></span><span></span></body></html>";
}
