// Stand-in for the IronSource (LevelPlay) mediation SDK's ad info, written for this project; not the vendor's code.
package com.ironsource.mediationsdk.adunit.adapter.utility

class AdInfo
