/*
 * Keeps a Taxonomy as a gzip-compressed, Java-serialized byte array; because the taxonomy field is
 * transient, serializing this object carries only the compressed bytes. One constructor compresses
 * a given taxonomy and also keeps it. The other takes existing bytes, which getTaxonomy unzips and
 * deserializes on its first call and then caches.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.taxonomy.elements.Taxonomy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_util.ExceptionDescriptionGenerator;

public class ZippedTaxonomy implements Serializable {
    private final byte[] zippedTaxonomyByteArray;
    private transient Taxonomy taxonomy;

    public ZippedTaxonomy(Taxonomy taxonomy) {
        try(ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream);){
            objectOutputStream.writeObject(taxonomy);
            // Flushing pushes the object stream's buffered bytes into the byte stream before they
            // are read out.
            objectOutputStream.flush();

            this.zippedTaxonomyByteArray = FileSupport.gZip(byteOutputStream.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        this.taxonomy = taxonomy;
    }

    public ZippedTaxonomy(byte[] zippedTaxonomyByteArray) {
        this.zippedTaxonomyByteArray = zippedTaxonomyByteArray == null ? null : Arrays.copyOf(zippedTaxonomyByteArray, zippedTaxonomyByteArray.length);
    }

    public byte[] getZippedTaxonomyByteArray(){
        return this.zippedTaxonomyByteArray;
    }

    public Taxonomy getTaxonomy(ExceptionDescriptionGenerator exceptionDescriptionGenerator){
        if (this.taxonomy == null) {
            try (ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(FileSupport.gUnzip(this.zippedTaxonomyByteArray)))){
                this.taxonomy = (Taxonomy)inputStream.readObject();

                // initNameSpace runs only after deserialization; a taxonomy passed to the first
                // constructor is cached without this call.
                this.taxonomy.initNameSpace();
            }
            catch(RuntimeException r){
                throw new RuntimeException(exceptionDescriptionGenerator.generateExceptionDescription(), r);
            }
            catch(Exception e){
                throw new IllegalStateException(e);
            }
        }
        return this.taxonomy;
    }
}
