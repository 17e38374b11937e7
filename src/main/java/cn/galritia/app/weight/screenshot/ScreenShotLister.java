package cn.galritia.app.weight.screenshot;

/** Told the path of each new screenshot. */
public interface ScreenShotLister {
    void capture(String path);
}
