/*
 * Preset AirBean values for three modes with temperatures 24, 26 and 28 (daily, away and energy
 * saving per the comments). Each mode has three variants in which exactly one of the three
 * booleans is true. The fields are public, static and not final, so every user shares, and can
 * change, the same objects.
 */
package com.drarotor.environmentair.utils;

import com.drarotor.environmentair.bean.AirBean;

public class Config {
    //日常模式
   public static AirBean bean_daily=new AirBean(true,false,false,24);
   public static AirBean bean_daily_hot=new AirBean(false,true,false,24);
   public static AirBean bean_daily_air=new AirBean(false,false,true,24);

   //离家模式
   public static AirBean bean_out=new AirBean(true,false,false,26);
   public static AirBean bean_out_hot=new AirBean(false,true,false,26);
   public static AirBean bean_out_air=new AirBean(false,false,true,26);

   //节能模式
   public static AirBean bean_energy_saving=new AirBean(true,false,false,28);
   public static AirBean bean_energy_saving_hot=new AirBean(false,true,false,28);
   public static AirBean bean_energy_saving_air=new AirBean(false,false,true,28);
}
