// Stand-in for the 3DSpace host API, not the product: names of policies, as the seed data holds them.
package com.lanvebex.authoring.utils;

public class DMUConsts {
	public static final String VPLM_SMB_Evaluation = "VPLM_SMB_Evaluation";
	public static final String VPLM_SMB_CX_Evaluation = "VPLM_SMB_CX_Evaluation";
}
