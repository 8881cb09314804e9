package com.evnonex.selfie_camera;

import androidx.databinding.BindingBuildInfo;

// Class for triggering the generation of the Data Binding classes.
@BindingBuildInfo
public class DataBindingTriggerClass {
}
