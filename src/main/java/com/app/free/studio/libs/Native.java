package com.app.free.studio.libs;

/**
 * The product's native library. It is not part of this project, so the letters under the keys
 * stay off: PasswordView enters that path only for stroke widths above 3, and the resource is 3.
 */
public class Native {

	/**
	 * A native method called before its library is loaded throws UnsatisfiedLinkError.
	 */
	public static native String getIntLet();
}
