/*
 * Stand-in for the HMS account kit's signed-in account (a sign-in service that no registry here
 * serves). It lets SignInCenter compile and run; SignInCenter calls none of its members.
 */
package com.huawei.hms.support.hwid.result;

/**
 * Empty here, unlike the HMS account class, which carries the signed-in account's ids and profile.
 */
public class AuthHuaweiId {
}
