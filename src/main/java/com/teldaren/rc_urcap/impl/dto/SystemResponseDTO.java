/*
 * Holds system status: link speed and MAC address, PTP and NTP sync states, firmware image info,
 * time, uptime, a ready flag and the hostname.
 */
package com.teldaren.rc_urcap.impl.dto;

import com.google.gson.annotations.SerializedName;

public class SystemResponseDTO implements IStubDTO {
    public int link_speed;
    public String mac;
    public PTPStatusDTO ptp_status;
    public FirmwareDTO firmware;
    public float time;
    public boolean ready;
    public String hostname;
    public float uptime;
    public NtpStatusDTO ntp_status;

    public class PTPStatusDTO
    {
        public boolean state;
        public float offset;
        public float offset_mean;
        public float offset_dev;
        public String master_ip;
    }

    public class FirmwareDTO
    {
        public ImageVersionDTO active_image;
        public ImageVersionDTO inactive_image;
        public boolean fallback_booted;
        public String next_boot_image;

        public class ImageVersionDTO {
            public String image_version;
        }
    }

    public class NtpStatusDTO
    {
        /**
         * Java reserves synchronized as a keyword, so the field is named isSynchronized and Gson's
         * SerializedName maps it to the key synchronized.
         */
        @SerializedName("synchronized")
        public boolean isSynchronized;
        public String accuracy;
    }
}
