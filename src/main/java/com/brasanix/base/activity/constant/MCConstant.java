package com.brasanix.base.activity.constant;

/** Constants shared by the forum screens. */
public interface MCConstant {
}
