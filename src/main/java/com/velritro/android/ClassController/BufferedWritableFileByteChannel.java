/*
 * Write-only channel that gathers incoming bytes in a fixed one-million-byte heap buffer, calling
 * dumpToFile when a write would not fit and again on close. The ByteBuffer wraps rawBuffer, so
 * both views share the same bytes, and write returns the full count because put copies all of src.
 */
package com.velritro.android.ClassController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

public class BufferedWritableFileByteChannel implements WritableByteChannel {
    private boolean                         isOpen;
    private FileChannel                     outputStream;
    private static final int                BUFFER_CAPACITY = 1000000;
    private final byte[]                    rawBuffer = new byte[ BUFFER_CAPACITY ];
    private ByteBuffer                      byteBuffer;

    @Override
    public int write( ByteBuffer src )  throws IOException
    {
        int remaining = src.remaining( );

        // If there's not enough space in the buffer, flush it
        if ( remaining > byteBuffer.remaining( ) ) {
            dumpToFile( );
            byteBuffer.clear( );
            // After clearing, a single write larger than the whole capacity still cannot fit, so
            // it fails instead of being split across flushes.
            if ( remaining > byteBuffer.remaining( ) ) { throw new BufferOverflowException( ); }
        }

        byteBuffer.put( src );
        return( remaining ) ;
    }

    @Override
    public boolean isOpen( )    {   return( isOpen );   }

    @Override
    public void close( )    throws IOException
    {
        dumpToFile( );
        isOpen = false;
    }

    private void dumpToFile( )
    {
    }

    public BufferedWritableFileByteChannel( FileOutputStream outputStream )
    {
        byteBuffer = ByteBuffer.wrap( rawBuffer );
        isOpen = true;
    }
}
