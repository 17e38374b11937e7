package cn.galritia.app.bean;

/**
 * The uac payment's data (fastjson), e.g. {"tn":"..."}.
 */
public class UacPayDataBean {
    private String tn;

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }
}
