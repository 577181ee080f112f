/*
 * Extends Glide's AppGlideModule without overriding anything, so it keeps the base class
 * behaviour.
 */
package com.garrozo.lilihelperlib.modules

class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {
}
