/*
 * A callback that receives the ICY metadata parsed by `IcyHttpDataSource`.
 */
package church.statecollege.android.utils

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource

interface RadioMetaDataListener {
    fun onMetaDataRecieved(metaData: IcyHttpDataSource.IcyMetadata)
}
