/*
 * Holds the parsed version reply; getData().getVersion() gives the version string, and data stays
 * null unless the parser fills it.
 */
package cn.galritia.app.model;

/**
 * The version server's answer, e.g. {"data":{"version":"2.3.1"}}.
 */
public class VersionData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;

        public String getVersion() {
            return version;
        }
    }
}
