/*
 * Serializable registration or profile request: email, nickname and password, plates, phone, first
 * and last names, a notification setting, a photo, and expiry dates for several vehicle documents,
 * all kept as strings.
 */
package com.mivevik.dearcar.model;

import java.io.Serializable;

public class RegisterPojo implements Serializable {
        public String email;
        public String nickname;
        public String[] xplate; // license plates only
        public String password;
        public String phone;
        public String plate; // one plate
        public String unique_id;
        public String fname;
        public String lname;
        public int notifications;
        public String photo;
        public String date_exp_rca;
        public String date_exp_vigneta;
        public String date_exp_casco;
        public String date_exp_itp;
        public String show_id_order;
    }
