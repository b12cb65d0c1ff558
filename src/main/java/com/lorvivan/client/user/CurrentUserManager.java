/*
 * Keeps the signed-in user as one entry in the global cache under CACHE_KEY_CURRENT_USER. Setting
 * stores it, getting reads it back with a cast, and clearing removes it.
 */
package com.lorvivan.client.user;

import com.lorvivan.client.common.cache.CacheManager;

public class CurrentUserManager {
  
  /*= static fields =*/
  
  public static final String CACHE_KEY_CURRENT_USER = "current_user";
  
  
  /*= business methods =*/
  
  public static void clearCurrentUser() {
    CacheManager.getGlobalCache().remove(CACHE_KEY_CURRENT_USER);
  }
  
  
  /**
   * Returns the same object it was given, so a call can be chained.
   */
  public static UserInfo setCurrentUser(UserInfo user) {
    CacheManager.getGlobalCache().putCache(CACHE_KEY_CURRENT_USER, user);
    return user;
  }

  
  public static UserInfo getCurrentUser() {
    return (UserInfo)CacheManager.getGlobalCache().getCache(CACHE_KEY_CURRENT_USER);
  }

}
