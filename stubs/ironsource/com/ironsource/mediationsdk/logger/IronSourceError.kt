// Stand-in for the IronSource (LevelPlay) mediation SDK's error, written for this project; not the vendor's code.
package com.ironsource.mediationsdk.logger

class IronSourceError(val errorCode: Int, val errorMessage: String)
