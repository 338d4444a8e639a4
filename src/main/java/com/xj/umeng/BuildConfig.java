package com.xj.umeng;

public final class BuildConfig {
}
