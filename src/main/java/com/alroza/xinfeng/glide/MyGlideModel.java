package com.alroza.xinfeng.glide;

/**
 * Glide需要的Module
 */
public class MyGlideModel extends com.bumptech.glide.module.AppGlideModule {
}
