package com.example.vdi_sdk;

public final class R {
  private R() {}
}
