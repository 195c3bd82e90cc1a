#! /bin/bash
# Starts the companion instrumentation that drives the device for CulebraTester.
adb shell am instrument -w com.renrinia.android.culebratester.test/android.support.test.runner.AndroidJUnitRunner
