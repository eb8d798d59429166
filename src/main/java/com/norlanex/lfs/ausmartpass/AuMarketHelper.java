/*
 * Groups static entry points for binding, setup, teardown and receipt handling. Every body is
 * empty, so a call returns immediately without effect.
 */
package com.norlanex.lfs.ausmartpass;

public class AuMarketHelper {
  
  public static void bind() {
    
  }
  
  public static void confirmReceipt(final String receiptId) {
    
  }
  
  public static void initialize() {
  }
  
  public static void invalidateItem(final String productId, final String productToken) {
    
  }
  
  public static void issueReceipt(final String productId) {
    
  }
  
  private static native int nativeOnDispatchEvent(final String id, final String message);
  
  public static void terminate() {
  }
  
  public static void unbind() {
    
  }
  
}
