package com.xj.cloud;

public final class BuildConfig {
}
