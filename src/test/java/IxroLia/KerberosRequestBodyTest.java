/*
 * Encodes a KerberosRequestBody to DER, decodes the result back, and checks that every field
 * survives and that re-encoding gives identical bytes. Damaged input must make decode return 0 and
 * leave valid false. Three primitive encodings are compared byte for byte with Apache Kerby's.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** KerberosRequestBody to DER and back; the primitive encodings checked against Apache Kerby's. */
class KerberosRequestBodyTest
{
   /**
    * Fills every required field. The nonce 3000000000 is above Integer.MAX_VALUE, so it checks
    * that the nonce is kept as a long. The order of the encryption types must be preserved.
    */
   static KerberosRequestBody body()
   {
      KerberosRequestBody b = new KerberosRequestBody();
      ((KdcOptions) b.kdcOptions.value).flags = KdcOptions.FORWARDABLE;
      b.realm.value = "A.TEST";
      b.principalName.nameType = 2;
      b.principalName.names.addAll(List.of("mongodb", "localhost"));
      b.from.value = Instant.parse("2030-01-01T00:00:00Z");
      b.nonce.value = 3000000000L;
      b.till.value = Instant.parse("2030-01-02T12:34:56Z");
      b.encryptionTypes.types.addAll(List.of(18, 17));
      return b;
   }

   static byte[] encode(Asn1Element e)
   {
      EncodeBuffer out = new EncodeBuffer();
      e.encodeTo(out);
      return out.toByteArray();
   }

   @Test
   void roundTripWithOptionalField()
   {
      KerberosRequestBody b = body();
      // Field161 is filled with a complete 203-byte element: tag 0x04, long-form length byte 0x81,
      // then the length 200, so 3 + 200 = 203 bytes. It is copied in as it stands.
      b.field161.setPresent(true);
      b.field161.value = new byte[203];
      b.field161.value[0] = 0x04;
      b.field161.value[1] = (byte) 0x81;
      b.field161.value[2] = (byte) 200;
      byte[] der = encode(b);
      assertEquals(0x30, der[0] & 0xff);
      // With this field the body is longer than 255 bytes, so the outer SEQUENCE must use the
      // two-byte long-form length 0x82. That length counts everything after the 4 header bytes.
      assertEquals(0x82, der[1] & 0xff);
      assertEquals(der.length - 4, ((der[2] & 0xff) << 8) | (der[3] & 0xff));

      KerberosRequestBody d = new KerberosRequestBody();
      // Decode returns the number of bytes it consumed, which here is the whole buffer.
      assertEquals(der.length, d.decode(der, 0));
      assertTrue(d.valid);
      assertEquals(KdcOptions.FORWARDABLE, ((KdcOptions) d.kdcOptions.value).flags);
      assertEquals("A.TEST", d.realm.value);
      assertEquals(2, d.principalName.nameType);
      assertEquals(List.of("mongodb", "localhost"), d.principalName.names);
      assertEquals(b.from.value, d.from.value);
      assertEquals(3000000000L, d.nonce.value);
      assertEquals(b.till.value, d.till.value);
      assertEquals(List.of(18, 17), d.encryptionTypes.types);
      assertTrue(d.field161.isPresent());
      assertArrayEquals(b.field161.value, d.field161.value);
      assertFalse(d.field162.isPresent());
      assertArrayEquals(der, encode(d));
   }

   @Test
   void decodeRejectsDamagedBodies()
   {
      byte[] der = encode(body());
      KerberosRequestBody truncated = new KerberosRequestBody();
      byte[] cut = Arrays.copyOf(der, der.length - 1);
      // The last byte is dropped and cut[1], read as the outer length, is lowered by one. The
      // outer length still agrees with the buffer, so the failure must come from the now-short
      // last field.
      cut[1]--;
      assertEquals(0, truncated.decode(cut, 0));
      assertFalse(truncated.valid);

      byte[] extra = Arrays.copyOf(der, der.length + 2);
      // The outer length grows by 2 to cover a trailing 0x05 0x00 element. An unknown extra
      // element inside the body must make decode fail.
      extra[1] += 2;
      extra[der.length] = 0x05;
      KerberosRequestBody trailing = new KerberosRequestBody();
      assertEquals(0, trailing.decode(extra, 0));
      assertFalse(trailing.valid);

      KerberosRequestBody noOptions = body();
      // kdcOptions is optional: the encoder leaves it out, and the decoder reports it as absent
      // without failing.
      noOptions.kdcOptions.setPresent(false);
      byte[] bare = encode(noOptions);
      KerberosRequestBody d = new KerberosRequestBody();
      assertEquals(bare.length, d.decode(bare, 0));
      assertTrue(d.valid);
      assertFalse(d.kdcOptions.isPresent());
   }

   @Test
   void primitivesMatchKerby() throws Exception
   {
      KerberosRequestBody b = body();
      assertArrayEquals(new org.apache.kerby.kerberos.kerb.type.kdc.KdcOptions(KdcOptions.FORWARDABLE).encode(),
         encode(b.kdcOptions.value));
      assertArrayEquals(new org.apache.kerby.kerberos.kerb.type.KerberosTime(b.till.value.toEpochMilli()).encode(), encode(b.till));
      // Name type 2 in body() matches Kerby's NT_SRV_INST, so the encoded principal names must be
      // equal.
      assertArrayEquals(new org.apache.kerby.kerberos.kerb.type.base.PrincipalName(List.of("mongodb", "localhost"),
         org.apache.kerby.kerberos.kerb.type.base.NameType.NT_SRV_INST).encode(), encode(b.principalName));
   }
}
