/*
 * Serializable user account data: credentials, registration and access tokens, names, plates,
 * photo, phone, notification setting, and document expiry dates kept as strings.
 */
package com.mivevik.dearcar.model;

import java.io.Serializable;

public class UserModel implements Serializable {

    public String email;
    public String password;
    public String register_id;
    public String accesstoken;
    public String display_name;
    public String pphoto;
    public String xplate;
    public int idclients;
    public String plate;
    public String unique_id;
    public String fname;
    public String lname;
    public String nickname;
    public int notifications;
    public String date_exp_rca;
    public String date_exp_vigneta;
    public String date_exp_casco;
    public String date_exp_itp;
    public String show_id_order;
    public String phone;
}
