package cn.galritia.app.bean;

/**
 * One photo slot: its label, the photo's path (empty when not taken) and whether it is selected.
 */
public class ImageItemBean {
    public String text;
    public String url;
    public boolean IsSelect;

    public ImageItemBean(String text, String url) {
        this.text = text;
        this.url = url;
    }
}
