// Stand-in for the IronSource (LevelPlay) mediation SDK's placement, written for this project; not the vendor's code.
package com.ironsource.mediationsdk.model

class Placement(val placementName: String)
