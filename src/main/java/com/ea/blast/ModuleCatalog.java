/*
 * Fixed integer ids for input modules, passed as the moduleId of native input calls. The value 0
 * marks an invalid module.
 */
package com.ea.blast;

/**
 * Ids of the input modules; the native side files each input event under one of them.
 */
class ModuleCatalog
{
	static final int kModuleTypeIdInvalid = 0;
	static final int kModuleTypeIdPhysicalKeyboard = 1;
	static final int kModuleTypeIdTouchScreen = 2;
	static final int kModuleTypeIdTouchPad = 3;
	static final int kModuleTypeIdMouse = 4;
}
