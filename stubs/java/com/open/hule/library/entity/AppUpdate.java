// Stand-in for the update dialog library's AppUpdate: the details of a new app version, made with Builder.
package com.open.hule.library.entity;

public class AppUpdate {

    private final String newVersionUrl;
    private final String newVersionCode;
    private final String updateInfo;
    private final String fileSize;
    private final int forceUpdate;

    private AppUpdate(Builder builder) {
        this.newVersionUrl = builder.newVersionUrl;
        this.newVersionCode = builder.newVersionCode;
        this.updateInfo = builder.updateInfo;
        this.fileSize = builder.fileSize;
        this.forceUpdate = builder.forceUpdate;
    }

    public String getNewVersionUrl() {
        return newVersionUrl;
    }

    public String getNewVersionCode() {
        return newVersionCode;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public static class Builder {

        private String newVersionUrl;
        private String newVersionCode;
        private String updateInfo;
        private String fileSize;
        private int forceUpdate;

        public Builder newVersionUrl(String newVersionUrl) {
            this.newVersionUrl = newVersionUrl;
            return this;
        }

        public Builder newVersionCode(String newVersionCode) {
            this.newVersionCode = newVersionCode;
            return this;
        }

        public Builder updateInfo(String updateInfo) {
            this.updateInfo = updateInfo;
            return this;
        }

        public Builder fileSize(String fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        // The dialog always asks before it downloads: silent installing is not supported.
        public Builder isSilentMode(boolean silentMode) {
            return this;
        }

        public Builder forceUpdate(int forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public AppUpdate build() {
            return new AppUpdate(this);
        }
    }
}
