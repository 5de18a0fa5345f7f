package com.fennenia.yoddle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void runs() {
        assertEquals("com.fennenia.yoddle", org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
    }
}
