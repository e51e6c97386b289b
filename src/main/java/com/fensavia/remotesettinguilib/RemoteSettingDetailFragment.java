/*
 * Declares an empty subclass of RemoteSettingFragmentBase that adds no fields or methods.
 */
package com.fensavia.remotesettinguilib;

public class RemoteSettingDetailFragment extends RemoteSettingFragmentBase {
}
