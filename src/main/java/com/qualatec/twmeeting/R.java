package com.qualatec.twmeeting;

public final class R {
}
