package com.veltetro.movingrtc;

public final class BuildConfig {
}
