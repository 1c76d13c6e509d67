/*
 * Holds the immutable message tree that a client batch of beacons is encoded into through the Wire
 * protobuf runtime. A ClientBeaconBatch carries device and site metadata, one SessionInfo, and two
 * repeated lists: ClientBeaconBatchRecord entries with aggregated TimerData, and
 * ClientBeaconRecord entries that pair a BeaconType with optional typed payload messages. Each
 * message exposes public final fields tagged with @ProtoField and is created by filling its nested
 * Builder and calling build(). Every equals compares all declared fields, and every hashCode folds
 * them with multiplier 37 and caches the result in the inherited hashCode field. Enums implement
 * ProtoEnum, so their encoded number comes from getValue() rather than the ordinal.
 */
package com.akamai.mpulse.core.collection;

import com.akamai.thirdparty.okio.ByteString;
import com.akamai.thirdparty.wire.Message;
import com.akamai.thirdparty.wire.ProtoEnum;
import com.akamai.thirdparty.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Root message: every other type in this file is nested inside it. Its fields are final and set
 * once from a Builder, so a built batch does not change afterwards, and nested messages can be
 * shared between batches by reference.
 */
public final class ClientBeaconBatch extends Message
{

    /**
     * One default constant per scalar field. The constructor never substitutes them, so a field
     * left null on the Builder stays null on the built message, and code reading these fields must
     * handle null itself.
     */
    public static final String DEFAULT_BOOMERANG_VERSION = "";
    public static final String DEFAULT_DOMAIN = "";
    public static final String DEFAULT_API_KEY = "";
    public static final String DEFAULT_DEVICE = "";
    public static final String DEFAULT_MANUFACTURER = "";
    public static final String DEFAULT_TYPE = "";
    public static final String DEFAULT_OS = "";
    public static final String DEFAULT_ISP = "";
    public static final String DEFAULT_CONNECTION_TYPE = "";
    public static final String DEFAULT_SITE_VERSION = "";
    /**
     * Boxed Float defaults of 0F. Because the fields are boxed, an unset coordinate is null, which
     * is distinct from a coordinate that was explicitly set to 0F.
     */
    public static final Float DEFAULT_LATITUDE = 0F;
    public static final Float DEFAULT_LONGITUDE = 0F;
    /**
     * Empty-list defaults for the two repeated fields. Collections.emptyList() rejects add with
     * UnsupportedOperationException, so these shared constants cannot be filled by accident.
     */
    public static final List<ClientBeaconBatchRecord> DEFAULT_RECORDS = Collections.emptyList();
    public static final List<ClientBeaconRecord> DEFAULT_BEACON_RECORDS = Collections.emptyList();

    /**
     * Tags, not declaration order, identify fields on the wire. Renumbering or reusing a tag would
     * make batches that were already encoded decode into the wrong fields. In protobuf encoding,
     * tags 1 to 15 take a one-byte key.
     */
    @ProtoField( tag = 1, type = Datatype.STRING )
    public final String boomerang_version;

    @ProtoField( tag = 2, type = Datatype.STRING )
    public final String domain;

    @ProtoField( tag = 3, type = Datatype.STRING )
    public final String api_key;

    @ProtoField( tag = 4, type = Datatype.STRING )
    public final String device;

    @ProtoField( tag = 5, type = Datatype.STRING )
    public final String manufacturer;

    @ProtoField( tag = 6, type = Datatype.STRING )
    public final String type;

    @ProtoField( tag = 7, type = Datatype.STRING )
    public final String os;

    @ProtoField( tag = 8, type = Datatype.STRING )
    public final String isp;

    @ProtoField( tag = 9, type = Datatype.STRING )
    public final String connection_type;

    @ProtoField( tag = 10, type = Datatype.STRING )
    public final String site_version;

    /**
     * Datatype.FLOAT is encoded as a fixed 4-byte value, so each coordinate costs 4 bytes plus its
     * key whatever its magnitude.
     */
    @ProtoField( tag = 11, type = Datatype.FLOAT )
    public final Float latitude;

    @ProtoField( tag = 12, type = Datatype.FLOAT )
    public final Float longitude;

    /**
     * Nested message field. It is null when the builder's session was never set, and hashCode then
     * adds 0 at this position.
     */
    @ProtoField( tag = 13 )
    public final SessionInfo session;

    /**
     * Repeated message field: each element is written as its own entry under tag 14, so an empty
     * list adds nothing to the encoding.
     */
    @ProtoField( tag = 14, label = Label.REPEATED )
    public final List<ClientBeaconBatchRecord> records;

    /**
     * A second repeated field for individually typed beacons. It sits beside records rather than
     * replacing it, so one batch may carry either kind of record, both, or neither.
     */
    @ProtoField( tag = 15, label = Label.REPEATED )
    public final List<ClientBeaconRecord> beacon_records;

    /**
     * Private, so code outside this class reaches it only through Builder.build(). Strings, the
     * Floats and session are taken from the builder by reference; those are immutable values or
     * messages with final fields. The two lists pass through immutableCopyOf from Message before
     * they are stored.
     */
    private ClientBeaconBatch( Builder builder )
    {
        super( builder );
        this.boomerang_version = builder.boomerang_version;
        this.domain = builder.domain;
        this.api_key = builder.api_key;
        this.device = builder.device;
        this.manufacturer = builder.manufacturer;
        this.type = builder.type;
        this.os = builder.os;
        this.isp = builder.isp;
        this.connection_type = builder.connection_type;
        this.site_version = builder.site_version;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.session = builder.session;
        // The list fields are the only ones routed through immutableCopyOf. Every other field
        // holds a value that cannot be changed after construction.
        this.records = immutableCopyOf( builder.records );
        this.beacon_records = immutableCopyOf( builder.beacon_records );
    }

    @Override
    public boolean equals( Object o )
    {
        // Identity short-circuit: comparing a batch with itself skips all fifteen field checks.
        if ( o == this )
            return true;
        // instanceof is false for null, so this line also rejects a null argument. Since the class
        // is final, no subclass can make the comparison asymmetric.
        if ( !( o instanceof ClientBeaconBatch ) )
            return false;
        ClientBeaconBatch o2 = ( ClientBeaconBatch ) o;
        // Compares each field through the inherited static equals helper, joined with && and
        // evaluated left to right. The first differing field ends the comparison, and the two
        // lists, which are the costliest to compare, are checked last.
        return equals( this.boomerang_version, o2.boomerang_version ) && equals( this.domain, o2.domain ) && equals( this.api_key, o2.api_key ) && equals( this.device, o2.device ) && equals( this.manufacturer, o2.manufacturer ) && equals( this.type, o2.type ) && equals( this.os, o2.os ) && equals( this.isp, o2.isp ) && equals( this.connection_type, o2.connection_type )
                && equals( this.site_version, o2.site_version ) && equals( this.latitude, o2.latitude ) && equals( this.longitude, o2.longitude ) && equals( this.session, o2.session ) && equals( this.records, o2.records ) && equals( this.beacon_records, o2.beacon_records );
    }

    @Override
    public int hashCode()
    {
        // hashCode is computed lazily and cached in the inherited hashCode field, where 0 means
        // not yet computed. A batch whose fields fold to exactly 0 is therefore recomputed on
        // every call, with the same result each time.
        int result = hashCode;
        if ( result == 0 )
        {
            // Each step computes result*37 plus the next field's hash, so field order matters.
            // Example: with boomerang_version hashing to 5, domain to 2 and every later field
            // null, the running value goes 5, then 187, then multiplies by 37 at each remaining
            // scalar position.
            result = boomerang_version != null ? boomerang_version.hashCode() : 0;
            result = result * 37 + ( domain != null ? domain.hashCode() : 0 );
            result = result * 37 + ( api_key != null ? api_key.hashCode() : 0 );
            result = result * 37 + ( device != null ? device.hashCode() : 0 );
            result = result * 37 + ( manufacturer != null ? manufacturer.hashCode() : 0 );
            result = result * 37 + ( type != null ? type.hashCode() : 0 );
            result = result * 37 + ( os != null ? os.hashCode() : 0 );
            result = result * 37 + ( isp != null ? isp.hashCode() : 0 );
            result = result * 37 + ( connection_type != null ? connection_type.hashCode() : 0 );
            result = result * 37 + ( site_version != null ? site_version.hashCode() : 0 );
            result = result * 37 + ( latitude != null ? latitude.hashCode() : 0 );
            result = result * 37 + ( longitude != null ? longitude.hashCode() : 0 );
            result = result * 37 + ( session != null ? session.hashCode() : 0 );
            // A null list adds 1 rather than the 0 used for null scalars. An empty java.util.List
            // also hashes to 1 under the List contract, so a null list and an empty list
            // contribute the same amount here.
            result = result * 37 + ( records != null ? records.hashCode() : 1 );
            result = result * 37 + ( beacon_records != null ? beacon_records.hashCode() : 1 );
            // Cached so later calls return at once. All fields are final, so the stored value
            // cannot go stale.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable staging object. Set fields with the chaining setters or by assigning the public
     * fields, then call build(). build() itself checks nothing, so any subset of fields, including
     * none, produces a message.
     */
    public static final class Builder extends Message.Builder<ClientBeaconBatch>
    {

        public String boomerang_version;

        public String domain;

        public String api_key;

        public String device;

        public String manufacturer;

        public String type;

        public String os;

        public String isp;

        public String connection_type;

        public String site_version;

        public Float latitude;

        public Float longitude;

        public SessionInfo session;

        public List<ClientBeaconBatchRecord> records;

        public List<ClientBeaconRecord> beacon_records;

        /**
         * Starts with every field null, so a batch built straight from it has only null scalars
         * and lists that went through immutableCopyOf.
         */
        public Builder()
        {
        }

        /**
         * Seeds a builder from an existing batch, so one or two fields can be changed before
         * building a new message. A null message leaves every field null, the same as the
         * no-argument constructor.
         */
        public Builder( ClientBeaconBatch message )
        {
            // super(message) runs before the null check, so the superclass receives the same
            // possibly-null message.
            super( message );
            if ( message == null )
                return;
            this.boomerang_version = message.boomerang_version;
            this.domain = message.domain;
            this.api_key = message.api_key;
            this.device = message.device;
            this.manufacturer = message.manufacturer;
            this.type = message.type;
            this.os = message.os;
            this.isp = message.isp;
            this.connection_type = message.connection_type;
            this.site_version = message.site_version;
            this.latitude = message.latitude;
            this.longitude = message.longitude;
            this.session = message.session;
            // Lists go through copyOf from Message.Builder, while all other fields are shared by
            // reference with the source message.
            this.records = copyOf( message.records );
            this.beacon_records = copyOf( message.beacon_records );
        }

        /**
         * Each setter assigns its argument and returns this so calls chain, as in new
         * Builder().domain(d).api_key(k).build(). Passing null clears the field.
         */
        public Builder boomerang_version( String boomerang_version )
        {
            this.boomerang_version = boomerang_version;
            return this;
        }

        public Builder domain( String domain )
        {
            this.domain = domain;
            return this;
        }

        public Builder api_key( String api_key )
        {
            this.api_key = api_key;
            return this;
        }

        public Builder device( String device )
        {
            this.device = device;
            return this;
        }

        public Builder manufacturer( String manufacturer )
        {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder type( String type )
        {
            this.type = type;
            return this;
        }

        public Builder os( String os )
        {
            this.os = os;
            return this;
        }

        public Builder isp( String isp )
        {
            this.isp = isp;
            return this;
        }

        public Builder connection_type( String connection_type )
        {
            this.connection_type = connection_type;
            return this;
        }

        public Builder site_version( String site_version )
        {
            this.site_version = site_version;
            return this;
        }

        public Builder latitude( Float latitude )
        {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude( Float longitude )
        {
            this.longitude = longitude;
            return this;
        }

        /**
         * The SessionInfo instance is stored by reference; since its fields are final, later use
         * of it elsewhere cannot alter this batch.
         */
        public Builder session( SessionInfo session )
        {
            this.session = session;
            return this;
        }

        /**
         * Unlike the scalar setters, the list setters pass their argument through checkForNulls
         * from Message.Builder before storing it. Assigning the public records field directly
         * skips that call.
         */
        public Builder records( List<ClientBeaconBatchRecord> records )
        {
            this.records = checkForNulls( records );
            return this;
        }

        /**
         * Same checkForNulls step as records, applied to the ClientBeaconRecord list.
         */
        public Builder beacon_records( List<ClientBeaconRecord> beacon_records )
        {
            this.beacon_records = checkForNulls( beacon_records );
            return this;
        }

        @Override
        public ClientBeaconBatch build()
        {
            // build() may be called more than once. Each call makes a new batch from the builder's
            // current fields, and reassigning a builder field afterwards does not reach a batch
            // that was already built.
            return new ClientBeaconBatch( this );
        }
    }

    /**
     * Beacon kinds for ClientBeaconRecord.beacon_type. The encoded number is the value passed to
     * each constant and returned by getValue(). Here the numbers run from 0 to 15 with no gaps and
     * happen to equal the ordinals, but encoding follows getValue(). A constant inserted in the
     * middle must keep every existing number unchanged.
     */
    public enum BeaconType implements ProtoEnum
    {
        /**
         * Numbers must stay unique: two constants with the same value could not be told apart when
         * decoded. PAGE_VIEW holds 0, the constant that ClientBeaconRecord.DEFAULT_BEACON_TYPE
         * points to.
         */
        PAGE_VIEW( 0 ), MANUAL( 1 ), SPA( 2 ), SPA_HARD( 3 ), XHR( 4 ), CLICK( 5 ), API( 6 ), API_NETWORK_REQUEST( 7 ), API_CUSTOM_METRIC( 8 ), API_CUSTOM_TIMER( 9 ), APP_LAUNCH( 10 ), APP_INACTIVE( 11 ), APP_ERROR( 12 ), BATCH( 13 ), AMP( 14 ), APP_ACTION( 15
                );

        private final int value;

        BeaconType( int value )
        {
            this.value = value;
        }

        /**
         * Returns the fixed number given in the constructor, which ProtoEnum uses in place of
         * ordinal().
         */
        @Override
        public int getValue()
        {
            return value;
        }
    }

    /**
     * Entry of the batch's records list. page_group, ab_test and url are strings; network_timers
     * and custom_timers hold TimerData aggregates; three INT32 totals sit beside them. beacon_type
     * here is a plain String, not the BeaconType enum that ClientBeaconRecord uses.
     */
    public static final class ClientBeaconBatchRecord extends Message
    {

        /**
         * Default constants, never applied by the constructor. DEFAULT_BEACON_TYPE is a String
         * because this record stores beacon_type as a STRING field. Three empty-list defaults
         * cover the repeated fields custom_timers, custom_metrics and custom_dimensions.
         */
        public static final String DEFAULT_PAGE_GROUP = "";
        public static final String DEFAULT_AB_TEST = "";
        public static final String DEFAULT_URL = "";
        public static final Integer DEFAULT_NETWORK_ERROR_CODE = 0;
        public static final Long DEFAULT_TIMESTAMP = 0L;
        public static final List<TimerData> DEFAULT_CUSTOM_TIMERS = Collections.emptyList();
        public static final List<Long> DEFAULT_CUSTOM_METRICS = Collections.emptyList();
        public static final Integer DEFAULT_BEACON_TOTAL = 0;
        public static final Integer DEFAULT_CRASHES_TOTAL = 0;
        public static final Integer DEFAULT_INSTALLS_TOTAL = 0;
        public static final List<String> DEFAULT_CUSTOM_DIMENSIONS = Collections.emptyList();
        public static final String DEFAULT_BEACON_TYPE = "";

        @ProtoField( tag = 1, type = Datatype.STRING )
        public final String page_group;

        @ProtoField( tag = 2, type = Datatype.STRING )
        public final String ab_test;

        @ProtoField( tag = 3, type = Datatype.STRING )
        public final String url;

        /**
         * INT32 is encoded as a varint: small non-negative codes take one or two bytes, while any
         * negative value always takes ten bytes in protobuf.
         */
        @ProtoField( tag = 4, type = Datatype.INT32 )
        public final Integer network_error_code;

        /**
         * Paired with Long, INT64 holds values beyond Integer.MAX_VALUE (2,147,483,647), which
         * INT32 could not carry.
         */
        @ProtoField( tag = 5, type = Datatype.INT64 )
        public final Long timestamp;

        /**
         * Nested message with six optional TimerData slots. It is null when unset, and equals and
         * hashCode then treat it as absent.
         */
        @ProtoField( tag = 6 )
        public final NetworkTimers network_timers;

        @ProtoField( tag = 7, label = Label.REPEATED )
        public final List<TimerData> custom_timers;

        /**
         * Repeated INT64 of boxed Longs. No index is stored with the values, so list position is
         * the only key this message gives each value, and reordering the list changes both meaning
         * and equality.
         */
        @ProtoField( tag = 8, type = Datatype.INT64, label = Label.REPEATED )
        public final List<Long> custom_metrics;

        @ProtoField( tag = 9, type = Datatype.INT32 )
        public final Integer beacon_total;

        @ProtoField( tag = 10, type = Datatype.INT32 )
        public final Integer crashes_total;

        @ProtoField( tag = 11, type = Datatype.INT32 )
        public final Integer installs_total;

        /**
         * Repeated strings compared in order: the same dimensions in a different order make two
         * records unequal.
         */
        @ProtoField( tag = 12, type = Datatype.STRING, label = Label.REPEATED )
        public final List<String> custom_dimensions;

        @ProtoField( tag = 13, type = Datatype.STRING )
        public final String beacon_type;

        /**
         * Three lists pass through immutableCopyOf. network_timers and every scalar are assigned
         * by reference.
         */
        private ClientBeaconBatchRecord( Builder builder )
        {
            super( builder );
            this.page_group = builder.page_group;
            this.ab_test = builder.ab_test;
            this.url = builder.url;
            this.network_error_code = builder.network_error_code;
            this.timestamp = builder.timestamp;
            this.network_timers = builder.network_timers;
            this.custom_timers = immutableCopyOf( builder.custom_timers );
            this.custom_metrics = immutableCopyOf( builder.custom_metrics );
            this.beacon_total = builder.beacon_total;
            this.crashes_total = builder.crashes_total;
            this.installs_total = builder.installs_total;
            this.custom_dimensions = immutableCopyOf( builder.custom_dimensions );
            this.beacon_type = builder.beacon_type;
        }

        @Override
        public boolean equals( Object o )
        {
            if ( o == this )
                return true;
            // Rejects null and other message types, including ClientBeaconRecord, which has fields
            // with similar names but is a separate class.
            if ( !( o instanceof ClientBeaconBatchRecord ) )
                return false;
            ClientBeaconBatchRecord o2 = ( ClientBeaconBatchRecord ) o;
            // Compares all thirteen declared fields. Equality recurses into network_timers and
            // each TimerData through their own equals, so two records match only if every nested
            // timer matches too.
            return equals( this.page_group, o2.page_group ) && equals( this.ab_test, o2.ab_test ) && equals( this.url, o2.url ) && equals( this.network_error_code, o2.network_error_code ) && equals( this.timestamp, o2.timestamp ) && equals( this.network_timers, o2.network_timers ) && equals( this.custom_timers, o2.custom_timers ) && equals(
                    this.custom_metrics, o2.custom_metrics ) && equals( this.beacon_total, o2.beacon_total ) && equals( this.crashes_total, o2.crashes_total ) && equals( this.installs_total, o2.installs_total ) && equals( this.custom_dimensions, o2.custom_dimensions ) && equals( this.beacon_type, o2.beacon_type );
        }

        @Override
        public int hashCode()
        {
            // Same lazy cache as the batch: 0 means not yet computed, and the fields are final, so
            // the cached value stays valid.
            int result = hashCode;
            if ( result == 0 )
            {
                result = page_group != null ? page_group.hashCode() : 0;
                result = result * 37 + ( ab_test != null ? ab_test.hashCode() : 0 );
                result = result * 37 + ( url != null ? url.hashCode() : 0 );
                result = result * 37 + ( network_error_code != null ? network_error_code.hashCode() : 0 );
                result = result * 37 + ( timestamp != null ? timestamp.hashCode() : 0 );
                result = result * 37 + ( network_timers != null ? network_timers.hashCode() : 0 );
                // custom_timers, custom_metrics and custom_dimensions add 1 when null, matching
                // the hash of an empty List, while the scalars and network_timers add 0.
                result = result * 37 + ( custom_timers != null ? custom_timers.hashCode() : 1 );
                result = result * 37 + ( custom_metrics != null ? custom_metrics.hashCode() : 1 );
                result = result * 37 + ( beacon_total != null ? beacon_total.hashCode() : 0 );
                result = result * 37 + ( crashes_total != null ? crashes_total.hashCode() : 0 );
                result = result * 37 + ( installs_total != null ? installs_total.hashCode() : 0 );
                result = result * 37 + ( custom_dimensions != null ? custom_dimensions.hashCode() : 1 );
                result = result * 37 + ( beacon_type != null ? beacon_type.hashCode() : 0 );
                hashCode = result;
            }
            return result;
        }

        /**
         * Aggregate for one timer: total, min and max as INT32; sum and sum_sq as INT64; histogram
         * as raw bytes. Sums can exceed the INT32 range: for example, three values of
         * 1,000,000,000 add up to 3,000,000,000, which is above 2,147,483,647.
         */
        public static final class TimerData extends Message
        {

            /**
             * Defaults for the six fields, not applied by the constructor. DEFAULT_HISTOGRAM is
             * Okio's ByteString.EMPTY, a zero-length value, rather than null.
             */
            public static final Integer DEFAULT_TOTAL = 0;
            public static final Integer DEFAULT_MIN = 0;
            public static final Integer DEFAULT_MAX = 0;
            public static final Long DEFAULT_SUM = 0L;
            public static final Long DEFAULT_SUM_SQ = 0L;
            public static final ByteString DEFAULT_HISTOGRAM = ByteString.EMPTY;

            @ProtoField( tag = 1, type = Datatype.INT32 )
            public final Integer total;

            @ProtoField( tag = 2, type = Datatype.INT32 )
            public final Integer min;

            @ProtoField( tag = 3, type = Datatype.INT32 )
            public final Integer max;

            @ProtoField( tag = 4, type = Datatype.INT64 )
            public final Long sum;

            @ProtoField( tag = 5, type = Datatype.INT64 )
            public final Long sum_sq;

            /**
             * Carried as an opaque ByteString: nothing in this message reads its bytes. Okio's
             * ByteString compares and hashes by content, so two equal byte sequences count as the
             * same histogram.
             */
            @ProtoField( tag = 6, type = Datatype.BYTES )
            public final ByteString histogram;

            /**
             * All six fields are copied by reference. ByteString, Integer and Long are immutable,
             * so the message needs no copies.
             */
            private TimerData( Builder builder )
            {
                super( builder );
                this.total = builder.total;
                this.min = builder.min;
                this.max = builder.max;
                this.sum = builder.sum;
                this.sum_sq = builder.sum_sq;
                this.histogram = builder.histogram;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof TimerData ) )
                    return false;
                TimerData o2 = ( TimerData ) o;
                // Compares all six fields. Two timers with the same total, min, max and sums still
                // differ if their histogram bytes differ.
                return equals( this.total, o2.total ) && equals( this.min, o2.min ) && equals( this.max, o2.max ) && equals( this.sum, o2.sum ) && equals( this.sum_sq, o2.sum_sq ) && equals( this.histogram, o2.histogram );
            }

            @Override
            public int hashCode()
            {
                // Worked example with total 2, min 1 and the other fields null: 2, then 2*37+1 =
                // 75, then 2775, 102675, 3798975 and finally 140562075, each null field
                // multiplying the running value by 37.
                int result = hashCode;
                if ( result == 0 )
                {
                    result = total != null ? total.hashCode() : 0;
                    result = result * 37 + ( min != null ? min.hashCode() : 0 );
                    result = result * 37 + ( max != null ? max.hashCode() : 0 );
                    result = result * 37 + ( sum != null ? sum.hashCode() : 0 );
                    result = result * 37 + ( sum_sq != null ? sum_sq.hashCode() : 0 );
                    result = result * 37 + ( histogram != null ? histogram.hashCode() : 0 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for TimerData. There are no list fields, so every setter simply assigns its
             * argument.
             */
            public static final class Builder extends Message.Builder<TimerData>
            {

                public Integer total;

                public Integer min;

                public Integer max;

                public Long sum;

                public Long sum_sq;

                public ByteString histogram;

                public Builder()
                {
                }

                /**
                 * A null message leaves all six fields null. Otherwise every field, histogram
                 * included, is shared by reference with the source.
                 */
                public Builder( TimerData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.total = message.total;
                    this.min = message.min;
                    this.max = message.max;
                    this.sum = message.sum;
                    this.sum_sq = message.sum_sq;
                    this.histogram = message.histogram;
                }

                /**
                 * Chaining setter; passing null clears total, and hashCode then adds 0 at that
                 * position.
                 */
                public Builder total( Integer total )
                {
                    this.total = total;
                    return this;
                }

                public Builder min( Integer min )
                {
                    this.min = min;
                    return this;
                }

                public Builder max( Integer max )
                {
                    this.max = max;
                    return this;
                }

                public Builder sum( Long sum )
                {
                    this.sum = sum;
                    return this;
                }

                public Builder sum_sq( Long sum_sq )
                {
                    this.sum_sq = sum_sq;
                    return this;
                }

                public Builder histogram( ByteString histogram )
                {
                    this.histogram = histogram;
                    return this;
                }

                @Override
                public TimerData build()
                {
                    // Each call yields a new TimerData from the builder's current fields.
                    return new TimerData( this );
                }
            }
        }

        /**
         * Six optional TimerData slots, one per field name. All fields are nested messages, so the
         * class has no DEFAULT_ constants, and a slot that was never set is simply null.
         */
        public static final class NetworkTimers extends Message
        {

            /**
             * Tags 1 to 6 follow declaration order here. Only the tags must stay stable; the Java
             * order of the fields has no effect on encoding.
             */
            @ProtoField( tag = 1 )
            public final TimerData request_duration_timer;

            @ProtoField( tag = 2 )
            public final TimerData dns_timer;

            @ProtoField( tag = 3 )
            public final TimerData tcp_timer;

            @ProtoField( tag = 4 )
            public final TimerData ssl_timer;

            @ProtoField( tag = 5 )
            public final TimerData time_to_first_byte_timer;

            @ProtoField( tag = 6 )
            public final TimerData time_to_last_byte_timer;

            /**
             * All six TimerData references are stored as given. There are no lists, so
             * immutableCopyOf is not used.
             */
            private NetworkTimers( Builder builder )
            {
                super( builder );
                this.request_duration_timer = builder.request_duration_timer;
                this.dns_timer = builder.dns_timer;
                this.tcp_timer = builder.tcp_timer;
                this.ssl_timer = builder.ssl_timer;
                this.time_to_first_byte_timer = builder.time_to_first_byte_timer;
                this.time_to_last_byte_timer = builder.time_to_last_byte_timer;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof NetworkTimers ) )
                    return false;
                NetworkTimers o2 = ( NetworkTimers ) o;
                // Recurses into TimerData.equals for each of the six slots. A null slot matches
                // only a null slot in the other message.
                return equals( this.request_duration_timer, o2.request_duration_timer ) && equals( this.dns_timer, o2.dns_timer ) && equals( this.tcp_timer, o2.tcp_timer ) && equals( this.ssl_timer, o2.ssl_timer ) && equals( this.time_to_first_byte_timer, o2.time_to_first_byte_timer ) && equals(
                        this.time_to_last_byte_timer, o2.time_to_last_byte_timer );
            }

            @Override
            public int hashCode()
            {
                // Lazy cache as elsewhere. Each TimerData's own cached hash is reused, so after
                // the first call this costs six lookups.
                int result = hashCode;
                if ( result == 0 )
                {
                    result = request_duration_timer != null ? request_duration_timer.hashCode() : 0;
                    result = result * 37 + ( dns_timer != null ? dns_timer.hashCode() : 0 );
                    result = result * 37 + ( tcp_timer != null ? tcp_timer.hashCode() : 0 );
                    result = result * 37 + ( ssl_timer != null ? ssl_timer.hashCode() : 0 );
                    result = result * 37 + ( time_to_first_byte_timer != null ? time_to_first_byte_timer.hashCode() : 0 );
                    result = result * 37 + ( time_to_last_byte_timer != null ? time_to_last_byte_timer.hashCode() : 0 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for NetworkTimers. A TimerData can be placed in more than one slot, or
             * shared across builders, since it cannot change.
             */
            public static final class Builder extends Message.Builder<NetworkTimers>
            {

                public TimerData request_duration_timer;

                public TimerData dns_timer;

                public TimerData tcp_timer;

                public TimerData ssl_timer;

                public TimerData time_to_first_byte_timer;

                public TimerData time_to_last_byte_timer;

                public Builder()
                {
                }

                /**
                 * A null message leaves all six slots null; otherwise each slot shares the
                 * source's TimerData instance.
                 */
                public Builder( NetworkTimers message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.request_duration_timer = message.request_duration_timer;
                    this.dns_timer = message.dns_timer;
                    this.tcp_timer = message.tcp_timer;
                    this.ssl_timer = message.ssl_timer;
                    this.time_to_first_byte_timer = message.time_to_first_byte_timer;
                    this.time_to_last_byte_timer = message.time_to_last_byte_timer;
                }

                /**
                 * Chaining setter for one slot; passing null clears the slot.
                 */
                public Builder request_duration_timer( TimerData request_duration_timer )
                {
                    this.request_duration_timer = request_duration_timer;
                    return this;
                }

                public Builder dns_timer( TimerData dns_timer )
                {
                    this.dns_timer = dns_timer;
                    return this;
                }

                public Builder tcp_timer( TimerData tcp_timer )
                {
                    this.tcp_timer = tcp_timer;
                    return this;
                }

                public Builder ssl_timer( TimerData ssl_timer )
                {
                    this.ssl_timer = ssl_timer;
                    return this;
                }

                public Builder time_to_first_byte_timer( TimerData time_to_first_byte_timer )
                {
                    this.time_to_first_byte_timer = time_to_first_byte_timer;
                    return this;
                }

                public Builder time_to_last_byte_timer( TimerData time_to_last_byte_timer )
                {
                    this.time_to_last_byte_timer = time_to_last_byte_timer;
                    return this;
                }

                @Override
                public NetworkTimers build()
                {
                    // Each call yields a new NetworkTimers from the six current slot references.
                    return new NetworkTimers( this );
                }
            }
        }

        /**
         * Builder for ClientBeaconBatchRecord. It has three list fields, each with a setter that
         * goes through checkForNulls, and ten scalar or message fields that are assigned directly.
         */
        public static final class Builder extends Message.Builder<ClientBeaconBatchRecord>
        {

            public String page_group;

            public String ab_test;

            public String url;

            public Integer network_error_code;

            public Long timestamp;

            public NetworkTimers network_timers;

            public List<TimerData> custom_timers;

            public List<Long> custom_metrics;

            public Integer beacon_total;

            public Integer crashes_total;

            public Integer installs_total;

            public List<String> custom_dimensions;

            public String beacon_type;

            public Builder()
            {
            }

            /**
             * A null message leaves every field null. Otherwise scalars and network_timers are
             * shared by reference, and the three lists go through copyOf.
             */
            public Builder( ClientBeaconBatchRecord message )
            {
                super( message );
                if ( message == null )
                    return;
                this.page_group = message.page_group;
                this.ab_test = message.ab_test;
                this.url = message.url;
                this.network_error_code = message.network_error_code;
                this.timestamp = message.timestamp;
                this.network_timers = message.network_timers;
                this.custom_timers = copyOf( message.custom_timers );
                this.custom_metrics = copyOf( message.custom_metrics );
                this.beacon_total = message.beacon_total;
                this.crashes_total = message.crashes_total;
                this.installs_total = message.installs_total;
                this.custom_dimensions = copyOf( message.custom_dimensions );
                this.beacon_type = message.beacon_type;
            }

            public Builder page_group( String page_group )
            {
                this.page_group = page_group;
                return this;
            }

            public Builder ab_test( String ab_test )
            {
                this.ab_test = ab_test;
                return this;
            }

            public Builder url( String url )
            {
                this.url = url;
                return this;
            }

            /**
             * Chaining setter taking a boxed Integer, so null clears the code rather than encoding
             * it as 0.
             */
            public Builder network_error_code( Integer network_error_code )
            {
                this.network_error_code = network_error_code;
                return this;
            }

            /**
             * Boxed Long; a null timestamp is left out of the message rather than becoming
             * DEFAULT_TIMESTAMP.
             */
            public Builder timestamp( Long timestamp )
            {
                this.timestamp = timestamp;
                return this;
            }

            public Builder network_timers( NetworkTimers network_timers )
            {
                this.network_timers = network_timers;
                return this;
            }

            /**
             * The list passes through checkForNulls before being stored; assigning the public
             * custom_timers field directly skips that step.
             */
            public Builder custom_timers( List<TimerData> custom_timers )
            {
                this.custom_timers = checkForNulls( custom_timers );
                return this;
            }

            /**
             * Boxed Long elements go through the same checkForNulls step before being stored.
             */
            public Builder custom_metrics( List<Long> custom_metrics )
            {
                this.custom_metrics = checkForNulls( custom_metrics );
                return this;
            }

            public Builder beacon_total( Integer beacon_total )
            {
                this.beacon_total = beacon_total;
                return this;
            }

            public Builder crashes_total( Integer crashes_total )
            {
                this.crashes_total = crashes_total;
                return this;
            }

            public Builder installs_total( Integer installs_total )
            {
                this.installs_total = installs_total;
                return this;
            }

            /**
             * Same checkForNulls step for the custom_dimensions strings.
             */
            public Builder custom_dimensions( List<String> custom_dimensions )
            {
                this.custom_dimensions = checkForNulls( custom_dimensions );
                return this;
            }

            /**
             * Takes any String; nothing here checks it against the BeaconType constant names.
             */
            public Builder beacon_type( String beacon_type )
            {
                this.beacon_type = beacon_type;
                return this;
            }

            @Override
            public ClientBeaconBatchRecord build()
            {
                // Each call yields a new ClientBeaconBatchRecord, whose constructor routes the
                // three lists through immutableCopyOf.
                return new ClientBeaconBatchRecord( this );
            }
        }
    }

    /**
     * Session attached to a batch: a string id, start_time and end_time as INT64, an INT32 request
     * count and an INT64 duration total. The constructor stores start_time and end_time as given,
     * with no ordering check between them.
     */
    public static final class SessionInfo extends Message
    {

        /**
         * Defaults for the five fields, not applied by the constructor; an unset field stays null.
         */
        public static final String DEFAULT_ID = "";
        public static final Long DEFAULT_START_TIME = 0L;
        public static final Long DEFAULT_END_TIME = 0L;
        public static final Integer DEFAULT_NETWORK_REQUEST_COUNT_TOTAL = 0;
        public static final Long DEFAULT_NETWORK_REQUEST_DURATION_TOTAL = 0L;

        @ProtoField( tag = 1, type = Datatype.STRING )
        public final String id;

        @ProtoField( tag = 2, type = Datatype.INT64 )
        public final Long start_time;

        @ProtoField( tag = 3, type = Datatype.INT64 )
        public final Long end_time;

        @ProtoField( tag = 4, type = Datatype.INT32 )
        public final Integer network_request_count_total;

        /**
         * The duration total is INT64 while the count is INT32, so the total can grow past
         * 2,147,483,647 without changing the field type.
         */
        @ProtoField( tag = 5, type = Datatype.INT64 )
        public final Long network_request_duration_total;

        /**
         * All five fields are immutable values and are assigned directly.
         */
        private SessionInfo( Builder builder )
        {
            super( builder );
            this.id = builder.id;
            this.start_time = builder.start_time;
            this.end_time = builder.end_time;
            this.network_request_count_total = builder.network_request_count_total;
            this.network_request_duration_total = builder.network_request_duration_total;
        }

        @Override
        public boolean equals( Object o )
        {
            if ( o == this )
                return true;
            if ( !( o instanceof SessionInfo ) )
                return false;
            SessionInfo o2 = ( SessionInfo ) o;
            // Compares all five fields. Two sessions with the same id but different totals are
            // unequal.
            return equals( this.id, o2.id ) && equals( this.start_time, o2.start_time ) && equals( this.end_time, o2.end_time ) && equals( this.network_request_count_total, o2.network_request_count_total ) && equals( this.network_request_duration_total, o2.network_request_duration_total );
        }

        @Override
        public int hashCode()
        {
            int result = hashCode;
            if ( result == 0 )
            {
                // Worked example with id null, start_time 10 and the rest null: 0, then 0*37+10 =
                // 10, then 370, 13690 and 506530. Long.hashCode of 10 is 10.
                result = id != null ? id.hashCode() : 0;
                result = result * 37 + ( start_time != null ? start_time.hashCode() : 0 );
                result = result * 37 + ( end_time != null ? end_time.hashCode() : 0 );
                result = result * 37 + ( network_request_count_total != null ? network_request_count_total.hashCode() : 0 );
                result = result * 37 + ( network_request_duration_total != null ? network_request_duration_total.hashCode() : 0 );
                hashCode = result;
            }
            return result;
        }

        /**
         * Builder for SessionInfo. It has no lists, so every setter is a plain assignment.
         */
        public static final class Builder extends Message.Builder<SessionInfo>
        {

            public String id;

            public Long start_time;

            public Long end_time;

            public Integer network_request_count_total;

            public Long network_request_duration_total;

            public Builder()
            {
            }

            /**
             * A null message leaves every field null; otherwise each of the five values is carried
             * over unchanged.
             */
            public Builder( SessionInfo message )
            {
                super( message );
                if ( message == null )
                    return;
                this.id = message.id;
                this.start_time = message.start_time;
                this.end_time = message.end_time;
                this.network_request_count_total = message.network_request_count_total;
                this.network_request_duration_total = message.network_request_duration_total;
            }

            public Builder id( String id )
            {
                this.id = id;
                return this;
            }

            /**
             * Boxed Long; null leaves start_time unset rather than 0.
             */
            public Builder start_time( Long start_time )
            {
                this.start_time = start_time;
                return this;
            }

            public Builder end_time( Long end_time )
            {
                this.end_time = end_time;
                return this;
            }

            public Builder network_request_count_total( Integer network_request_count_total )
            {
                this.network_request_count_total = network_request_count_total;
                return this;
            }

            public Builder network_request_duration_total( Long network_request_duration_total )
            {
                this.network_request_duration_total = network_request_duration_total;
                return this;
            }

            @Override
            public SessionInfo build()
            {
                // Each call yields a new SessionInfo from the builder's current fields.
                return new SessionInfo( this );
            }
        }
    }

    /**
     * A single typed beacon. It holds a timestamp, a BeaconType, page_group, ab_test and
     * custom_dimensions, a session_length, and seven optional payload messages from
     * api_network_request_data to app_action_data. Nothing in this class ties which payloads are
     * present to beacon_type, so any combination can be built, including none.
     */
    public static final class ClientBeaconRecord extends Message
    {

        public static final Long DEFAULT_TIMESTAMP = 0L;
        /**
         * Points at PAGE_VIEW, whose getValue() is 0. The constructor never applies it, so an
         * unset beacon_type stays null.
         */
        public static final BeaconType DEFAULT_BEACON_TYPE = BeaconType.PAGE_VIEW;
        public static final String DEFAULT_PAGE_GROUP = "";
        public static final String DEFAULT_AB_TEST = "";
        public static final List<String> DEFAULT_CUSTOM_DIMENSIONS = Collections.emptyList();
        public static final Integer DEFAULT_SESSION_LENGTH = 0;

        @ProtoField( tag = 1, type = Datatype.INT64 )
        public final Long timestamp;

        /**
         * Encoded as the constant's getValue() number in a varint: XHR is written as 4 and
         * APP_ACTION as 15.
         */
        @ProtoField( tag = 2, type = Datatype.ENUM )
        public final BeaconType beacon_type;

        @ProtoField( tag = 3, type = Datatype.STRING )
        public final String page_group;

        @ProtoField( tag = 4, type = Datatype.STRING )
        public final String ab_test;

        @ProtoField( tag = 5, type = Datatype.STRING, label = Label.REPEATED )
        public final List<String> custom_dimensions;

        /**
         * Payload messages take tags 6 to 11 and 13. A payload that was never set is null and adds
         * nothing to the encoding.
         */
        @ProtoField( tag = 6 )
        public final ApiNetworkRequestData api_network_request_data;

        @ProtoField( tag = 7 )
        public final ApiCustomTimerData api_custom_timer_data;

        @ProtoField( tag = 8 )
        public final ApiCustomMetricData api_custom_metric_data;

        @ProtoField( tag = 9 )
        public final AppLaunchData app_launch_data;

        @ProtoField( tag = 10 )
        public final AppInactiveData app_inactive_data;

        @ProtoField( tag = 11 )
        public final AppErrorData app_error_data;

        /**
         * Tag 12 sits between payload tags 11 and 13. Tags only need to stay unique and stable;
         * they do not have to group related fields.
         */
        @ProtoField( tag = 12, type = Datatype.INT32 )
        public final Integer session_length;

        /**
         * AppActionData itself holds lists of ClientBeaconRecord, so records can nest inside
         * records, and equals and hashCode recurse through that nesting.
         */
        @ProtoField( tag = 13 )
        public final AppActionData app_action_data;

        /**
         * custom_dimensions is the only list and the only field routed through immutableCopyOf.
         * The enum and all payload messages are stored by reference.
         */
        private ClientBeaconRecord( Builder builder )
        {
            super( builder );
            this.timestamp = builder.timestamp;
            this.beacon_type = builder.beacon_type;
            this.page_group = builder.page_group;
            this.ab_test = builder.ab_test;
            this.custom_dimensions = immutableCopyOf( builder.custom_dimensions );
            this.api_network_request_data = builder.api_network_request_data;
            this.api_custom_timer_data = builder.api_custom_timer_data;
            this.api_custom_metric_data = builder.api_custom_metric_data;
            this.app_launch_data = builder.app_launch_data;
            this.app_inactive_data = builder.app_inactive_data;
            this.app_error_data = builder.app_error_data;
            this.session_length = builder.session_length;
            this.app_action_data = builder.app_action_data;
        }

        @Override
        public boolean equals( Object o )
        {
            if ( o == this )
                return true;
            if ( !( o instanceof ClientBeaconRecord ) )
                return false;
            ClientBeaconRecord o2 = ( ClientBeaconRecord ) o;
            // Compares all thirteen fields. beacon_type is an enum, so equal values are the same
            // constant instance. Each payload is compared through its own equals, which may
            // descend into nested records.
            return equals( this.timestamp, o2.timestamp ) && equals( this.beacon_type, o2.beacon_type ) && equals( this.page_group, o2.page_group ) && equals( this.ab_test, o2.ab_test ) && equals( this.custom_dimensions, o2.custom_dimensions ) && equals( this.api_network_request_data, o2.api_network_request_data ) && equals( this.api_custom_timer_data, o2.api_custom_timer_data )
                    && equals( this.api_custom_metric_data, o2.api_custom_metric_data ) && equals( this.app_launch_data, o2.app_launch_data ) && equals( this.app_inactive_data, o2.app_inactive_data ) && equals( this.app_error_data, o2.app_error_data ) && equals( this.session_length, o2.session_length ) && equals( this.app_action_data, o2.app_action_data );
        }

        @Override
        public int hashCode()
        {
            int result = hashCode;
            if ( result == 0 )
            {
                result = timestamp != null ? timestamp.hashCode() : 0;
                // Enum hashCode is Object's identity hash, which can differ between JVM runs. This
                // hash, and the hashes of any message containing this record, is therefore stable
                // only within one process and should not be stored.
                result = result * 37 + ( beacon_type != null ? beacon_type.hashCode() : 0 );
                result = result * 37 + ( page_group != null ? page_group.hashCode() : 0 );
                result = result * 37 + ( ab_test != null ? ab_test.hashCode() : 0 );
                // A null custom_dimensions adds 1, the same amount an empty list contributes.
                result = result * 37 + ( custom_dimensions != null ? custom_dimensions.hashCode() : 1 );
                result = result * 37 + ( api_network_request_data != null ? api_network_request_data.hashCode() : 0 );
                result = result * 37 + ( api_custom_timer_data != null ? api_custom_timer_data.hashCode() : 0 );
                result = result * 37 + ( api_custom_metric_data != null ? api_custom_metric_data.hashCode() : 0 );
                result = result * 37 + ( app_launch_data != null ? app_launch_data.hashCode() : 0 );
                result = result * 37 + ( app_inactive_data != null ? app_inactive_data.hashCode() : 0 );
                result = result * 37 + ( app_error_data != null ? app_error_data.hashCode() : 0 );
                result = result * 37 + ( session_length != null ? session_length.hashCode() : 0 );
                result = result * 37 + ( app_action_data != null ? app_action_data.hashCode() : 0 );
                hashCode = result;
            }
            return result;
        }

        /**
         * Builder for ClientBeaconRecord. custom_dimensions is its only list and the only setter
         * that goes through checkForNulls.
         */
        public static final class Builder extends Message.Builder<ClientBeaconRecord>
        {

            public Long timestamp;

            public BeaconType beacon_type;

            public String page_group;

            public String ab_test;

            public List<String> custom_dimensions;

            public ApiNetworkRequestData api_network_request_data;

            public ApiCustomTimerData api_custom_timer_data;

            public ApiCustomMetricData api_custom_metric_data;

            public AppLaunchData app_launch_data;

            public AppInactiveData app_inactive_data;

            public AppErrorData app_error_data;

            public Integer session_length;

            public AppActionData app_action_data;

            public Builder()
            {
            }

            /**
             * A null message leaves every field null. Otherwise the payloads are shared by
             * reference and custom_dimensions goes through copyOf.
             */
            public Builder( ClientBeaconRecord message )
            {
                super( message );
                if ( message == null )
                    return;
                this.timestamp = message.timestamp;
                this.beacon_type = message.beacon_type;
                this.page_group = message.page_group;
                this.ab_test = message.ab_test;
                this.custom_dimensions = copyOf( message.custom_dimensions );
                this.api_network_request_data = message.api_network_request_data;
                this.api_custom_timer_data = message.api_custom_timer_data;
                this.api_custom_metric_data = message.api_custom_metric_data;
                this.app_launch_data = message.app_launch_data;
                this.app_inactive_data = message.app_inactive_data;
                this.app_error_data = message.app_error_data;
                this.session_length = message.session_length;
                this.app_action_data = message.app_action_data;
            }

            public Builder timestamp( Long timestamp )
            {
                this.timestamp = timestamp;
                return this;
            }

            /**
             * Passing null leaves beacon_type unset; hashCode then adds 0 at this position.
             */
            public Builder beacon_type( BeaconType beacon_type )
            {
                this.beacon_type = beacon_type;
                return this;
            }

            public Builder page_group( String page_group )
            {
                this.page_group = page_group;
                return this;
            }

            public Builder ab_test( String ab_test )
            {
                this.ab_test = ab_test;
                return this;
            }

            /**
             * The list passes through checkForNulls before being stored; direct assignment to the
             * public field skips it.
             */
            public Builder custom_dimensions( List<String> custom_dimensions )
            {
                this.custom_dimensions = checkForNulls( custom_dimensions );
                return this;
            }

            /**
             * Stores the payload by reference. Setting it does not change beacon_type, so the
             * caller sets both.
             */
            public Builder api_network_request_data( ApiNetworkRequestData api_network_request_data )
            {
                this.api_network_request_data = api_network_request_data;
                return this;
            }

            public Builder api_custom_timer_data( ApiCustomTimerData api_custom_timer_data )
            {
                this.api_custom_timer_data = api_custom_timer_data;
                return this;
            }

            public Builder api_custom_metric_data( ApiCustomMetricData api_custom_metric_data )
            {
                this.api_custom_metric_data = api_custom_metric_data;
                return this;
            }

            public Builder app_launch_data( AppLaunchData app_launch_data )
            {
                this.app_launch_data = app_launch_data;
                return this;
            }

            public Builder app_inactive_data( AppInactiveData app_inactive_data )
            {
                this.app_inactive_data = app_inactive_data;
                return this;
            }

            public Builder app_error_data( AppErrorData app_error_data )
            {
                this.app_error_data = app_error_data;
                return this;
            }

            public Builder session_length( Integer session_length )
            {
                this.session_length = session_length;
                return this;
            }

            /**
             * Stores an AppActionData, which may itself contain further ClientBeaconRecord
             * instances.
             */
            public Builder app_action_data( AppActionData app_action_data )
            {
                this.app_action_data = app_action_data;
                return this;
            }

            @Override
            public ClientBeaconRecord build()
            {
                // Each call yields a new ClientBeaconRecord from the builder's current fields.
                return new ClientBeaconRecord( this );
            }
        }

        /**
         * Network request payload: duration, network_error_code, dns, tcp, ssl and ttfb are INT32
         * Integers alongside a url string. Every value is stored as set, and no relation among
         * them is checked here.
         */
        public static final class ApiNetworkRequestData extends Message
        {

            /**
             * Defaults for the seven fields, not applied by the constructor; an unset field stays
             * null.
             */
            public static final Integer DEFAULT_DURATION = 0;
            public static final String DEFAULT_URL = "";
            public static final Integer DEFAULT_NETWORK_ERROR_CODE = 0;
            public static final Integer DEFAULT_DNS = 0;
            public static final Integer DEFAULT_TCP = 0;
            public static final Integer DEFAULT_SSL = 0;
            public static final Integer DEFAULT_TTFB = 0;

            @ProtoField( tag = 1, type = Datatype.INT32 )
            public final Integer duration;

            @ProtoField( tag = 2, type = Datatype.STRING )
            public final String url;

            @ProtoField( tag = 3, type = Datatype.INT32 )
            public final Integer network_error_code;

            @ProtoField( tag = 4, type = Datatype.INT32 )
            public final Integer dns;

            @ProtoField( tag = 5, type = Datatype.INT32 )
            public final Integer tcp;

            @ProtoField( tag = 6, type = Datatype.INT32 )
            public final Integer ssl;

            @ProtoField( tag = 7, type = Datatype.INT32 )
            public final Integer ttfb;

            /**
             * All seven fields are immutable values assigned directly.
             */
            private ApiNetworkRequestData( Builder builder )
            {
                super( builder );
                this.duration = builder.duration;
                this.url = builder.url;
                this.network_error_code = builder.network_error_code;
                this.dns = builder.dns;
                this.tcp = builder.tcp;
                this.ssl = builder.ssl;
                this.ttfb = builder.ttfb;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof ApiNetworkRequestData ) )
                    return false;
                ApiNetworkRequestData o2 = ( ApiNetworkRequestData ) o;
                // Compares all seven fields in declaration order.
                return equals( this.duration, o2.duration ) && equals( this.url, o2.url ) && equals( this.network_error_code, o2.network_error_code ) && equals( this.dns, o2.dns ) && equals( this.tcp, o2.tcp ) && equals( this.ssl, o2.ssl ) && equals( this.ttfb, o2.ttfb );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    // Multiplication by 37 wraps around int. With duration 1 and every other field
                    // null, the result is 37^6 = 2,565,726,409, which wraps to -1,729,240,887.
                    // Negative hashes are normal here.
                    result = duration != null ? duration.hashCode() : 0;
                    result = result * 37 + ( url != null ? url.hashCode() : 0 );
                    result = result * 37 + ( network_error_code != null ? network_error_code.hashCode() : 0 );
                    result = result * 37 + ( dns != null ? dns.hashCode() : 0 );
                    result = result * 37 + ( tcp != null ? tcp.hashCode() : 0 );
                    result = result * 37 + ( ssl != null ? ssl.hashCode() : 0 );
                    result = result * 37 + ( ttfb != null ? ttfb.hashCode() : 0 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for ApiNetworkRequestData; every setter is a plain chaining assignment.
             */
            public static final class Builder extends Message.Builder<ApiNetworkRequestData>
            {

                public Integer duration;

                public String url;

                public Integer network_error_code;

                public Integer dns;

                public Integer tcp;

                public Integer ssl;

                public Integer ttfb;

                public Builder()
                {
                }

                /**
                 * A null message leaves all seven fields null; otherwise each value is carried
                 * over unchanged.
                 */
                public Builder( ApiNetworkRequestData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.duration = message.duration;
                    this.url = message.url;
                    this.network_error_code = message.network_error_code;
                    this.dns = message.dns;
                    this.tcp = message.tcp;
                    this.ssl = message.ssl;
                    this.ttfb = message.ttfb;
                }

                /**
                 * Boxed Integer, so null leaves duration unset instead of encoding 0.
                 */
                public Builder duration( Integer duration )
                {
                    this.duration = duration;
                    return this;
                }

                public Builder url( String url )
                {
                    this.url = url;
                    return this;
                }

                public Builder network_error_code( Integer network_error_code )
                {
                    this.network_error_code = network_error_code;
                    return this;
                }

                public Builder dns( Integer dns )
                {
                    this.dns = dns;
                    return this;
                }

                public Builder tcp( Integer tcp )
                {
                    this.tcp = tcp;
                    return this;
                }

                public Builder ssl( Integer ssl )
                {
                    this.ssl = ssl;
                    return this;
                }

                public Builder ttfb( Integer ttfb )
                {
                    this.ttfb = ttfb;
                    return this;
                }

                @Override
                public ApiNetworkRequestData build()
                {
                    // Each call yields a new ApiNetworkRequestData from the builder's current
                    // fields.
                    return new ApiNetworkRequestData( this );
                }
            }
        }

        /**
         * A pair of INT32 values, timer_value and timer_index. The index is stored beside each
         * value, so a value does not depend on its position in any list.
         */
        public static final class ApiCustomTimerData extends Message
        {

            public static final Integer DEFAULT_TIMER_VALUE = 0;
            public static final Integer DEFAULT_TIMER_INDEX = 0;

            @ProtoField( tag = 1, type = Datatype.INT32 )
            public final Integer timer_value;

            @ProtoField( tag = 2, type = Datatype.INT32 )
            public final Integer timer_index;

            /**
             * Both fields are immutable Integers assigned directly.
             */
            private ApiCustomTimerData( Builder builder )
            {
                super( builder );
                this.timer_value = builder.timer_value;
                this.timer_index = builder.timer_index;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                // Rejects ApiCustomMetricData even though it has the same shape, because the
                // classes are distinct.
                if ( !( o instanceof ApiCustomTimerData ) )
                    return false;
                ApiCustomTimerData o2 = ( ApiCustomTimerData ) o;
                return equals( this.timer_value, o2.timer_value ) && equals( this.timer_index, o2.timer_index );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    // Worked example with timer_value 5 and timer_index 2: 5*37+2 = 187. Swapping
                    // the values gives 2*37+5 = 79, so the order of fields matters.
                    result = timer_value != null ? timer_value.hashCode() : 0;
                    result = result * 37 + ( timer_index != null ? timer_index.hashCode() : 0 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for ApiCustomTimerData with two chaining setters.
             */
            public static final class Builder extends Message.Builder<ApiCustomTimerData>
            {

                public Integer timer_value;

                public Integer timer_index;

                public Builder()
                {
                }

                /**
                 * A null message leaves both fields null.
                 */
                public Builder( ApiCustomTimerData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.timer_value = message.timer_value;
                    this.timer_index = message.timer_index;
                }

                public Builder timer_value( Integer timer_value )
                {
                    this.timer_value = timer_value;
                    return this;
                }

                public Builder timer_index( Integer timer_index )
                {
                    this.timer_index = timer_index;
                    return this;
                }

                @Override
                public ApiCustomTimerData build()
                {
                    // Each call yields a new ApiCustomTimerData.
                    return new ApiCustomTimerData( this );
                }
            }
        }

        /**
         * Same shape as ApiCustomTimerData, with INT32 metric_value and metric_index. Note that
         * ClientBeaconBatchRecord.custom_metrics uses INT64, so a value above 2,147,483,647 fits
         * there but not here.
         */
        public static final class ApiCustomMetricData extends Message
        {

            public static final Integer DEFAULT_METRIC_VALUE = 0;
            public static final Integer DEFAULT_METRIC_INDEX = 0;

            @ProtoField( tag = 1, type = Datatype.INT32 )
            public final Integer metric_value;

            @ProtoField( tag = 2, type = Datatype.INT32 )
            public final Integer metric_index;

            /**
             * Both fields are immutable Integers assigned directly.
             */
            private ApiCustomMetricData( Builder builder )
            {
                super( builder );
                this.metric_value = builder.metric_value;
                this.metric_index = builder.metric_index;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof ApiCustomMetricData ) )
                    return false;
                ApiCustomMetricData o2 = ( ApiCustomMetricData ) o;
                // Both fields must match; the instanceof check keeps timer and metric pairs apart.
                return equals( this.metric_value, o2.metric_value ) && equals( this.metric_index, o2.metric_index );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    // Worked example with metric_value 3 and metric_index 0: 3*37+0 = 111.
                    result = metric_value != null ? metric_value.hashCode() : 0;
                    result = result * 37 + ( metric_index != null ? metric_index.hashCode() : 0 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for ApiCustomMetricData with two chaining setters.
             */
            public static final class Builder extends Message.Builder<ApiCustomMetricData>
            {

                public Integer metric_value;

                public Integer metric_index;

                public Builder()
                {
                }

                /**
                 * A null message leaves both fields null.
                 */
                public Builder( ApiCustomMetricData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.metric_value = message.metric_value;
                    this.metric_index = message.metric_index;
                }

                public Builder metric_value( Integer metric_value )
                {
                    this.metric_value = metric_value;
                    return this;
                }

                public Builder metric_index( Integer metric_index )
                {
                    this.metric_index = metric_index;
                    return this;
                }

                @Override
                public ApiCustomMetricData build()
                {
                    // Each call yields a new ApiCustomMetricData.
                    return new ApiCustomMetricData( this );
                }
            }
        }

        /**
         * A single optional Boolean flag. Because it is boxed, it has three states: true, false
         * and unset (null).
         */
        public static final class AppLaunchData extends Message
        {

            public static final Boolean DEFAULT_IS_FIRST_INSTALL = false;

            @ProtoField( tag = 1, type = Datatype.BOOL )
            public final Boolean is_first_install;

            private AppLaunchData( Builder builder )
            {
                super( builder );
                this.is_first_install = builder.is_first_install;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof AppLaunchData ) )
                    return false;
                AppLaunchData o2 = ( AppLaunchData ) o;
                return equals( this.is_first_install, o2.is_first_install );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    // The three states hash differently: Boolean.TRUE gives 1231, Boolean.FALSE
                    // gives 1237 and null gives 0.
                    result = is_first_install != null ? is_first_install.hashCode() : 0;
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for AppLaunchData with one chaining setter.
             */
            public static final class Builder extends Message.Builder<AppLaunchData>
            {

                public Boolean is_first_install;

                public Builder()
                {
                }

                /**
                 * A null message leaves is_first_install null.
                 */
                public Builder( AppLaunchData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.is_first_install = message.is_first_install;
                }

                public Builder is_first_install( Boolean is_first_install )
                {
                    this.is_first_install = is_first_install;
                    return this;
                }

                @Override
                public AppLaunchData build()
                {
                    // Each call yields a new AppLaunchData.
                    return new AppLaunchData( this );
                }
            }
        }

        /**
         * Message with no fields; only its presence on a ClientBeaconRecord carries information.
         */
        public static final class AppInactiveData extends Message
        {

            private AppInactiveData( Builder builder )
            {
                super( builder );
            }

            @Override
            public boolean equals( Object o )
            {
                // With no fields to compare, any AppInactiveData equals any other once the type
                // check passes.
                if ( o == this )
                    return true;
                if ( !( o instanceof AppInactiveData ) )
                    return false;
                return true;
            }

            @Override
            public int hashCode()
            {
                // A constant 0 matches the equals rule above, so every instance hashes alike.
                // Nothing is cached because there is nothing to compute.
                return 0;
            }

            /**
             * Builder with no fields; it exists so the type follows the same build() path as the
             * other messages.
             */
            public static final class Builder extends Message.Builder<AppInactiveData>
            {

                public Builder()
                {
                }

                /**
                 * Passes the message to the superclass only, since there are no fields to carry
                 * over; a null message is accepted the same way.
                 */
                public Builder( AppInactiveData message )
                {
                    super( message );
                }

                @Override
                public AppInactiveData build()
                {
                    // Each call yields a new AppInactiveData; all such instances are equal.
                    return new AppInactiveData( this );
                }
            }
        }

        /**
         * Error payload with sixteen fields: counters and positions as INT32, timestamp as INT64,
         * several strings, two enums and two repeated lists. Field names here are camelCase while
         * most of the file uses snake_case; binary encoding uses only the tags, not the Java
         * names.
         */
        public static final class AppErrorData extends Message
        {

            /**
             * Defaults, never applied by the constructor. DEFAULT_SOURCE and DEFAULT_VIA point at
             * the constants numbered 1, because neither enum has a constant numbered 0.
             */
            public static final Integer DEFAULT_COUNT = 0;
            public static final Long DEFAULT_TIMESTAMP = 0L;
            public static final Integer DEFAULT_CODE = 0;
            public static final String DEFAULT_MESSAGE = "";
            public static final String DEFAULT_FUNCTIONNAME = "";
            public static final String DEFAULT_FILENAME = "";
            public static final Integer DEFAULT_LINENUMBER = 0;
            public static final Integer DEFAULT_COLUMNNUMBER = 0;
            public static final String DEFAULT_CLASSNAME = "";
            public static final String DEFAULT_STACK = "";
            public static final String DEFAULT_TYPE = "";
            public static final String DEFAULT_EXTRA = "";
            public static final AppErrorSourceType DEFAULT_SOURCE = AppErrorSourceType.SOURCE_APP;
            public static final AppErrorViaType DEFAULT_VIA = AppErrorViaType.VIA_APP;
            public static final List<AppEventData> DEFAULT_EVENTS = Collections.emptyList();
            public static final List<AppErrorFrameData> DEFAULT_FRAMES = Collections.emptyList();

            @ProtoField( tag = 1, type = Datatype.INT32 )
            public final Integer count;

            @ProtoField( tag = 2, type = Datatype.INT64 )
            public final Long timestamp;

            @ProtoField( tag = 3, type = Datatype.INT32 )
            public final Integer code;

            @ProtoField( tag = 4, type = Datatype.STRING )
            public final String message;

            @ProtoField( tag = 5, type = Datatype.STRING )
            public final String functionName;

            @ProtoField( tag = 6, type = Datatype.STRING )
            public final String fileName;

            @ProtoField( tag = 7, type = Datatype.INT32 )
            public final Integer lineNumber;

            @ProtoField( tag = 8, type = Datatype.INT32 )
            public final Integer columnNumber;

            @ProtoField( tag = 9, type = Datatype.STRING )
            public final String className;

            @ProtoField( tag = 10, type = Datatype.STRING )
            public final String stack;

            @ProtoField( tag = 11, type = Datatype.STRING )
            public final String type;

            @ProtoField( tag = 12, type = Datatype.STRING )
            public final String extra;

            /**
             * Encoded through getValue(): SOURCE_BOOMERANG is written as 2 even though its ordinal
             * is 1.
             */
            @ProtoField( tag = 13, type = Datatype.ENUM )
            public final AppErrorSourceType source;

            @ProtoField( tag = 14, type = Datatype.ENUM )
            public final AppErrorViaType via;

            @ProtoField( tag = 15, label = Label.REPEATED )
            public final List<AppEventData> events;

            /**
             * frames uses tag 16, the first tag in this file that needs a two-byte key in protobuf
             * encoding; tags 1 to 15 fit in one byte.
             */
            @ProtoField( tag = 16, label = Label.REPEATED )
            public final List<AppErrorFrameData> frames;

            /**
             * The two lists, events and frames, go through immutableCopyOf; the remaining fourteen
             * fields are assigned by reference.
             */
            private AppErrorData( Builder builder )
            {
                super( builder );
                this.count = builder.count;
                this.timestamp = builder.timestamp;
                this.code = builder.code;
                this.message = builder.message;
                this.functionName = builder.functionName;
                this.fileName = builder.fileName;
                this.lineNumber = builder.lineNumber;
                this.columnNumber = builder.columnNumber;
                this.className = builder.className;
                this.stack = builder.stack;
                this.type = builder.type;
                this.extra = builder.extra;
                this.source = builder.source;
                this.via = builder.via;
                this.events = immutableCopyOf( builder.events );
                this.frames = immutableCopyOf( builder.frames );
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof AppErrorData ) )
                    return false;
                AppErrorData o2 = ( AppErrorData ) o;
                // Compares all sixteen fields, recursing into each AppEventData and
                // AppErrorFrameData element in list order.
                return equals( this.count, o2.count ) && equals( this.timestamp, o2.timestamp ) && equals( this.code, o2.code ) && equals( this.message, o2.message ) && equals( this.functionName, o2.functionName ) && equals( this.fileName, o2.fileName ) && equals( this.lineNumber, o2.lineNumber )
                        && equals( this.columnNumber, o2.columnNumber ) && equals( this.className, o2.className ) && equals( this.stack, o2.stack ) && equals( this.type, o2.type ) && equals( this.extra, o2.extra ) && equals( this.source, o2.source ) && equals( this.via, o2.via ) && equals( this.events, o2.events )
                        && equals( this.frames, o2.frames );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    result = count != null ? count.hashCode() : 0;
                    result = result * 37 + ( timestamp != null ? timestamp.hashCode() : 0 );
                    result = result * 37 + ( code != null ? code.hashCode() : 0 );
                    result = result * 37 + ( message != null ? message.hashCode() : 0 );
                    result = result * 37 + ( functionName != null ? functionName.hashCode() : 0 );
                    result = result * 37 + ( fileName != null ? fileName.hashCode() : 0 );
                    result = result * 37 + ( lineNumber != null ? lineNumber.hashCode() : 0 );
                    result = result * 37 + ( columnNumber != null ? columnNumber.hashCode() : 0 );
                    result = result * 37 + ( className != null ? className.hashCode() : 0 );
                    result = result * 37 + ( stack != null ? stack.hashCode() : 0 );
                    result = result * 37 + ( type != null ? type.hashCode() : 0 );
                    result = result * 37 + ( extra != null ? extra.hashCode() : 0 );
                    // source and via are enums, so their identity hashes make this result vary
                    // between JVM runs.
                    result = result * 37 + ( source != null ? source.hashCode() : 0 );
                    result = result * 37 + ( via != null ? via.hashCode() : 0 );
                    // Null events or frames add 1, the same amount an empty List contributes.
                    result = result * 37 + ( events != null ? events.hashCode() : 1 );
                    result = result * 37 + ( frames != null ? frames.hashCode() : 1 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for AppErrorData. It has two list fields with checkForNulls setters; the
             * other fourteen setters are plain assignments.
             */
            public static final class Builder extends Message.Builder<AppErrorData>
            {

                public Integer count;

                public Long timestamp;

                public Integer code;

                public String message;

                public String functionName;

                public String fileName;

                public Integer lineNumber;

                public Integer columnNumber;

                public String className;

                public String stack;

                public String type;

                public String extra;

                public AppErrorSourceType source;

                public AppErrorViaType via;

                public List<AppEventData> events;

                public List<AppErrorFrameData> frames;

                public Builder()
                {
                }

                /**
                 * A null message leaves every field null. Otherwise scalars and enums are carried
                 * over, and events and frames go through copyOf.
                 */
                public Builder( AppErrorData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.count = message.count;
                    this.timestamp = message.timestamp;
                    this.code = message.code;
                    // The parameter shares its name with this field, so message.message reads the
                    // source message's text and this.message writes the builder's field.
                    this.message = message.message;
                    this.functionName = message.functionName;
                    this.fileName = message.fileName;
                    this.lineNumber = message.lineNumber;
                    this.columnNumber = message.columnNumber;
                    this.className = message.className;
                    this.stack = message.stack;
                    this.type = message.type;
                    this.extra = message.extra;
                    this.source = message.source;
                    this.via = message.via;
                    this.events = copyOf( message.events );
                    this.frames = copyOf( message.frames );
                }

                public Builder count( Integer count )
                {
                    this.count = count;
                    return this;
                }

                public Builder timestamp( Long timestamp )
                {
                    this.timestamp = timestamp;
                    return this;
                }

                public Builder code( Integer code )
                {
                    this.code = code;
                    return this;
                }

                /**
                 * Here the parameter shadows the field, so the assignment must use this.message;
                 * without this it would assign the parameter to itself.
                 */
                public Builder message( String message )
                {
                    this.message = message;
                    return this;
                }

                public Builder functionName( String functionName )
                {
                    this.functionName = functionName;
                    return this;
                }

                public Builder fileName( String fileName )
                {
                    this.fileName = fileName;
                    return this;
                }

                public Builder lineNumber( Integer lineNumber )
                {
                    this.lineNumber = lineNumber;
                    return this;
                }

                public Builder columnNumber( Integer columnNumber )
                {
                    this.columnNumber = columnNumber;
                    return this;
                }

                public Builder className( String className )
                {
                    this.className = className;
                    return this;
                }

                public Builder stack( String stack )
                {
                    this.stack = stack;
                    return this;
                }

                public Builder type( String type )
                {
                    this.type = type;
                    return this;
                }

                public Builder extra( String extra )
                {
                    this.extra = extra;
                    return this;
                }

                /**
                 * Takes the enum, not its number; null leaves source unset.
                 */
                public Builder source( AppErrorSourceType source )
                {
                    this.source = source;
                    return this;
                }

                public Builder via( AppErrorViaType via )
                {
                    this.via = via;
                    return this;
                }

                /**
                 * The list passes through checkForNulls before being stored; assigning the public
                 * field directly skips it.
                 */
                public Builder events( List<AppEventData> events )
                {
                    this.events = checkForNulls( events );
                    return this;
                }

                /**
                 * Same checkForNulls step for the frames list.
                 */
                public Builder frames( List<AppErrorFrameData> frames )
                {
                    this.frames = checkForNulls( frames );
                    return this;
                }

                @Override
                public AppErrorData build()
                {
                    // Each call yields a new AppErrorData from the builder's current fields.
                    return new AppErrorData( this );
                }
            }
        }

        /**
         * Two constants numbered 1 and 2, so getValue() is always the ordinal plus one.
         */
        public enum AppErrorSourceType implements ProtoEnum
        {
            SOURCE_APP( 1 ), SOURCE_BOOMERANG( 2 );

            private final int value;

            AppErrorSourceType( int value )
            {
                this.value = value;
            }

            @Override
            public int getValue()
            {
                return value;
            }
        }

        /**
         * Six constants numbered 1 to 6 in declaration order. A new constant needs a number not
         * already used, whatever position it takes in the list.
         */
        public enum AppErrorViaType implements ProtoEnum
        {
            VIA_APP( 1 ), VIA_GLOBAL_EXCEPTION_HANDLER( 2 ), VIA_NETWORK( 3 ), VIA_CONSOLE( 4 ), VIA_EVENTHANDLER( 5 ), VIA_TIMEOUT( 6 );

            private final int value;

            AppErrorViaType( int value )
            {
                this.value = value;
            }

            @Override
            public int getValue()
            {
                return value;
            }
        }

        /**
         * Per-frame fields for AppErrorData.frames. Here source is a String, whereas
         * AppErrorData.source is the AppErrorSourceType enum.
         */
        public static final class AppErrorFrameData extends Message
        {

            /**
             * Defaults for the six fields, not applied by the constructor.
             */
            public static final String DEFAULT_FUNCTIONNAME = "";
            public static final String DEFAULT_FILENAME = "";
            public static final Integer DEFAULT_LINENUMBER = 0;
            public static final Integer DEFAULT_COLUMNNUMBER = 0;
            public static final String DEFAULT_SOURCE = "";
            public static final String DEFAULT_CLASSNAME = "";

            @ProtoField( tag = 1, type = Datatype.STRING )
            public final String functionName;

            @ProtoField( tag = 2, type = Datatype.STRING )
            public final String fileName;

            @ProtoField( tag = 3, type = Datatype.INT32 )
            public final Integer lineNumber;

            @ProtoField( tag = 4, type = Datatype.INT32 )
            public final Integer columnNumber;

            @ProtoField( tag = 5, type = Datatype.STRING )
            public final String source;

            @ProtoField( tag = 6, type = Datatype.STRING )
            public final String className;

            /**
             * All six fields are immutable values assigned directly.
             */
            private AppErrorFrameData( Builder builder )
            {
                super( builder );
                this.functionName = builder.functionName;
                this.fileName = builder.fileName;
                this.lineNumber = builder.lineNumber;
                this.columnNumber = builder.columnNumber;
                this.source = builder.source;
                this.className = builder.className;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof AppErrorFrameData ) )
                    return false;
                AppErrorFrameData o2 = ( AppErrorFrameData ) o;
                // Compares all six fields; frames in an AppErrorData list are matched position by
                // position through this method.
                return equals( this.functionName, o2.functionName ) && equals( this.fileName, o2.fileName ) && equals( this.lineNumber, o2.lineNumber ) && equals( this.columnNumber, o2.columnNumber ) && equals( this.source, o2.source ) && equals( this.className, o2.className );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    // Fold order follows the tags: functionName first and className last, each
                    // step multiplying by 37.
                    result = functionName != null ? functionName.hashCode() : 0;
                    result = result * 37 + ( fileName != null ? fileName.hashCode() : 0 );
                    result = result * 37 + ( lineNumber != null ? lineNumber.hashCode() : 0 );
                    result = result * 37 + ( columnNumber != null ? columnNumber.hashCode() : 0 );
                    result = result * 37 + ( source != null ? source.hashCode() : 0 );
                    result = result * 37 + ( className != null ? className.hashCode() : 0 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for AppErrorFrameData with six chaining setters.
             */
            public static final class Builder extends Message.Builder<AppErrorFrameData>
            {

                public String functionName;

                public String fileName;

                public Integer lineNumber;

                public Integer columnNumber;

                public String source;

                public String className;

                public Builder()
                {
                }

                /**
                 * A null message leaves all six fields null.
                 */
                public Builder( AppErrorFrameData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.functionName = message.functionName;
                    this.fileName = message.fileName;
                    this.lineNumber = message.lineNumber;
                    this.columnNumber = message.columnNumber;
                    this.source = message.source;
                    this.className = message.className;
                }

                public Builder functionName( String functionName )
                {
                    this.functionName = functionName;
                    return this;
                }

                public Builder fileName( String fileName )
                {
                    this.fileName = fileName;
                    return this;
                }

                public Builder lineNumber( Integer lineNumber )
                {
                    this.lineNumber = lineNumber;
                    return this;
                }

                public Builder columnNumber( Integer columnNumber )
                {
                    this.columnNumber = columnNumber;
                    return this;
                }

                public Builder source( String source )
                {
                    this.source = source;
                    return this;
                }

                public Builder className( String className )
                {
                    this.className = className;
                    return this;
                }

                @Override
                public AppErrorFrameData build()
                {
                    // Each call yields a new AppErrorFrameData.
                    return new AppErrorFrameData( this );
                }
            }
        }

        /**
         * Timed event with an AppEventType and three optional payloads: click_data, network_data
         * and log_data. Nothing in this class checks that the payload present matches type.
         */
        public static final class AppEventData extends Message
        {

            public static final Long DEFAULT_TIMESTAMP = 0L;
            /**
             * EVENT_CLICK, numbered 1, since AppEventType has no 0 constant. The constructor never
             * applies this default.
             */
            public static final AppEventType DEFAULT_TYPE = AppEventType.EVENT_CLICK;

            @ProtoField( tag = 1, type = Datatype.INT64 )
            public final Long timestamp;

            @ProtoField( tag = 2, type = Datatype.ENUM )
            public final AppEventType type;

            @ProtoField( tag = 3 )
            public final AppEventClickData click_data;

            @ProtoField( tag = 4 )
            public final AppEventNetworkData network_data;

            @ProtoField( tag = 5 )
            public final AppEventLogData log_data;

            /**
             * All five fields are stored by reference; the payloads are messages with final
             * fields.
             */
            private AppEventData( Builder builder )
            {
                super( builder );
                this.timestamp = builder.timestamp;
                this.type = builder.type;
                this.click_data = builder.click_data;
                this.network_data = builder.network_data;
                this.log_data = builder.log_data;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof AppEventData ) )
                    return false;
                AppEventData o2 = ( AppEventData ) o;
                // Compares the timestamp, the type and each payload through its own equals.
                return equals( this.timestamp, o2.timestamp ) && equals( this.type, o2.type ) && equals( this.click_data, o2.click_data ) && equals( this.network_data, o2.network_data ) && equals( this.log_data, o2.log_data );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    result = timestamp != null ? timestamp.hashCode() : 0;
                    // type is an enum, so this hash varies between JVM runs, like the other
                    // enum-bearing messages.
                    result = result * 37 + ( type != null ? type.hashCode() : 0 );
                    result = result * 37 + ( click_data != null ? click_data.hashCode() : 0 );
                    result = result * 37 + ( network_data != null ? network_data.hashCode() : 0 );
                    result = result * 37 + ( log_data != null ? log_data.hashCode() : 0 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for AppEventData. Setting a payload does not set type, so both must be set
             * by the caller.
             */
            public static final class Builder extends Message.Builder<AppEventData>
            {

                public Long timestamp;

                public AppEventType type;

                public AppEventClickData click_data;

                public AppEventNetworkData network_data;

                public AppEventLogData log_data;

                public Builder()
                {
                }

                /**
                 * A null message leaves all five fields null.
                 */
                public Builder( AppEventData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.timestamp = message.timestamp;
                    this.type = message.type;
                    this.click_data = message.click_data;
                    this.network_data = message.network_data;
                    this.log_data = message.log_data;
                }

                public Builder timestamp( Long timestamp )
                {
                    this.timestamp = timestamp;
                    return this;
                }

                public Builder type( AppEventType type )
                {
                    this.type = type;
                    return this;
                }

                public Builder click_data( AppEventClickData click_data )
                {
                    this.click_data = click_data;
                    return this;
                }

                public Builder network_data( AppEventNetworkData network_data )
                {
                    this.network_data = network_data;
                    return this;
                }

                public Builder log_data( AppEventLogData log_data )
                {
                    this.log_data = log_data;
                    return this;
                }

                @Override
                public AppEventData build()
                {
                    // Each call yields a new AppEventData.
                    return new AppEventData( this );
                }
            }
        }

        /**
         * Three constants numbered 1 to 3; getValue(), not ordinal(), is what gets encoded.
         */
        public enum AppEventType implements ProtoEnum
        {
            EVENT_CLICK( 1 ), EVENT_NETWORK( 2 ), EVENT_LOG( 3 );

            private final int value;

            AppEventType( int value )
            {
                this.value = value;
            }

            @Override
            public int getValue()
            {
                return value;
            }
        }

        /**
         * Click payload: three strings and the INT32 coordinates x and y. A varint-encoded
         * negative coordinate takes ten bytes.
         */
        public static final class AppEventClickData extends Message
        {

            public static final String DEFAULT_ID = "";
            public static final String DEFAULT_NAME = "";
            public static final String DEFAULT_TAG_NAME = "";
            public static final Integer DEFAULT_X = 0;
            public static final Integer DEFAULT_Y = 0;

            @ProtoField( tag = 1, type = Datatype.STRING )
            public final String id;

            @ProtoField( tag = 2, type = Datatype.STRING )
            public final String name;

            @ProtoField( tag = 3, type = Datatype.STRING )
            public final String tag_name;

            @ProtoField( tag = 4, type = Datatype.INT32 )
            public final Integer x;

            @ProtoField( tag = 5, type = Datatype.INT32 )
            public final Integer y;

            /**
             * All five fields are immutable values assigned directly.
             */
            private AppEventClickData( Builder builder )
            {
                super( builder );
                this.id = builder.id;
                this.name = builder.name;
                this.tag_name = builder.tag_name;
                this.x = builder.x;
                this.y = builder.y;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof AppEventClickData ) )
                    return false;
                AppEventClickData o2 = ( AppEventClickData ) o;
                // Compares the three strings and both coordinates.
                return equals( this.id, o2.id ) && equals( this.name, o2.name ) && equals( this.tag_name, o2.tag_name ) && equals( this.x, o2.x ) && equals( this.y, o2.y );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    // Worked example with the three strings null, x 3 and y 4: the running value
                    // is 0 through tag_name, then 3, then 3*37+4 = 115.
                    result = id != null ? id.hashCode() : 0;
                    result = result * 37 + ( name != null ? name.hashCode() : 0 );
                    result = result * 37 + ( tag_name != null ? tag_name.hashCode() : 0 );
                    result = result * 37 + ( x != null ? x.hashCode() : 0 );
                    result = result * 37 + ( y != null ? y.hashCode() : 0 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for AppEventClickData with five chaining setters.
             */
            public static final class Builder extends Message.Builder<AppEventClickData>
            {

                public String id;

                public String name;

                public String tag_name;

                public Integer x;

                public Integer y;

                public Builder()
                {
                }

                /**
                 * A null message leaves all five fields null.
                 */
                public Builder( AppEventClickData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.id = message.id;
                    this.name = message.name;
                    this.tag_name = message.tag_name;
                    this.x = message.x;
                    this.y = message.y;
                }

                public Builder id( String id )
                {
                    this.id = id;
                    return this;
                }

                public Builder name( String name )
                {
                    this.name = name;
                    return this;
                }

                public Builder tag_name( String tag_name )
                {
                    this.tag_name = tag_name;
                    return this;
                }

                public Builder x( Integer x )
                {
                    this.x = x;
                    return this;
                }

                public Builder y( Integer y )
                {
                    this.y = y;
                    return this;
                }

                @Override
                public AppEventClickData build()
                {
                    // Each call yields a new AppEventClickData.
                    return new AppEventClickData( this );
                }
            }
        }

        /**
         * Network event payload: url, an AppEventNetworkMethodType and an INT32 result.
         */
        public static final class AppEventNetworkData extends Message
        {

            public static final String DEFAULT_URL = "";
            /**
             * Points at METHOD_GET, numbered 1; the constructor never applies it.
             */
            public static final AppEventNetworkMethodType DEFAULT_METHOD = AppEventNetworkMethodType.METHOD_GET;
            public static final Integer DEFAULT_RESULT = 0;

            @ProtoField( tag = 1, type = Datatype.STRING )
            public final String url;

            @ProtoField( tag = 2, type = Datatype.ENUM )
            public final AppEventNetworkMethodType method;

            @ProtoField( tag = 3, type = Datatype.INT32 )
            public final Integer result;

            /**
             * All three fields are assigned directly; result here is the field, not a local
             * variable.
             */
            private AppEventNetworkData( Builder builder )
            {
                super( builder );
                this.url = builder.url;
                this.method = builder.method;
                this.result = builder.result;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof AppEventNetworkData ) )
                    return false;
                AppEventNetworkData o2 = ( AppEventNetworkData ) o;
                // Compares all three fields; method is compared as an enum constant.
                return equals( this.url, o2.url ) && equals( this.method, o2.method ) && equals( this.result, o2.result );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    // The local variable result shadows the field of the same name, so the field
                    // must be read as this.result below. A bare result there would fold the
                    // running hash into itself.
                    result = url != null ? url.hashCode() : 0;
                    result = result * 37 + ( method != null ? method.hashCode() : 0 );
                    // Worked example with url and method null and a result of 200: 0, then 0, then
                    // 0*37+200 = 200.
                    result = result * 37 + ( this.result != null ? this.result.hashCode() : 0 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for AppEventNetworkData with three chaining setters.
             */
            public static final class Builder extends Message.Builder<AppEventNetworkData>
            {

                public String url;

                public AppEventNetworkMethodType method;

                public Integer result;

                public Builder()
                {
                }

                /**
                 * A null message leaves all three fields null.
                 */
                public Builder( AppEventNetworkData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.url = message.url;
                    this.method = message.method;
                    this.result = message.result;
                }

                public Builder url( String url )
                {
                    this.url = url;
                    return this;
                }

                public Builder method( AppEventNetworkMethodType method )
                {
                    this.method = method;
                    return this;
                }

                public Builder result( Integer result )
                {
                    this.result = result;
                    return this;
                }

                @Override
                public AppEventNetworkData build()
                {
                    // Each call yields a new AppEventNetworkData.
                    return new AppEventNetworkData( this );
                }
            }
        }

        /**
         * Seven constants numbered 1 to 7 in declaration order; getValue() is always the ordinal
         * plus one.
         */
        public enum AppEventNetworkMethodType implements ProtoEnum
        {
            METHOD_GET( 1 ), METHOD_HEAD( 2 ), METHOD_POST( 3 ), METHOD_PUT( 4 ), METHOD_DELETE( 5 ), METHOD_TRACE( 6 ), METHOD_OPTIONS( 7 );

            private final int value;

            AppEventNetworkMethodType( int value )
            {
                this.value = value;
            }

            @Override
            public int getValue()
            {
                return value;
            }
        }

        /**
         * Log event payload: a message string and an AppEventLogSeverityType.
         */
        public static final class AppEventLogData extends Message
        {

            public static final String DEFAULT_MESSAGE = "";
            /**
             * Points at SEVERITY_DEBUG, numbered 1; the constructor never applies it.
             */
            public static final AppEventLogSeverityType DEFAULT_SEVERITY = AppEventLogSeverityType.SEVERITY_DEBUG;

            @ProtoField( tag = 1, type = Datatype.STRING )
            public final String message;

            @ProtoField( tag = 2, type = Datatype.ENUM )
            public final AppEventLogSeverityType severity;

            /**
             * Both fields are assigned directly from the builder.
             */
            private AppEventLogData( Builder builder )
            {
                super( builder );
                this.message = builder.message;
                this.severity = builder.severity;
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof AppEventLogData ) )
                    return false;
                AppEventLogData o2 = ( AppEventLogData ) o;
                // Compares message text and severity; the same text at a different severity is a
                // different event.
                return equals( this.message, o2.message ) && equals( this.severity, o2.severity );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    // severity is an enum, so the result varies between JVM runs.
                    result = message != null ? message.hashCode() : 0;
                    result = result * 37 + ( severity != null ? severity.hashCode() : 0 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for AppEventLogData. Its field named message shares its name with the copy
             * constructor's parameter.
             */
            public static final class Builder extends Message.Builder<AppEventLogData>
            {

                public String message;

                public AppEventLogSeverityType severity;

                public Builder()
                {
                }

                public Builder( AppEventLogData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    // message.message reads the source message's text, because the parameter
                    // shadows the field of the same name.
                    this.message = message.message;
                    this.severity = message.severity;
                }

                /**
                 * The parameter shadows the field, so this.message is required for the assignment
                 * to land on the builder.
                 */
                public Builder message( String message )
                {
                    this.message = message;
                    return this;
                }

                public Builder severity( AppEventLogSeverityType severity )
                {
                    this.severity = severity;
                    return this;
                }

                @Override
                public AppEventLogData build()
                {
                    // Each call yields a new AppEventLogData.
                    return new AppEventLogData( this );
                }
            }
        }

        /**
         * Values rise in declaration order from SEVERITY_DEBUG 1 to SEVERITY_CRITICAL 5, so
         * getValue() exceeds the ordinal by exactly one.
         */
        public enum AppEventLogSeverityType implements ProtoEnum
        {
            SEVERITY_DEBUG( 1 ), SEVERITY_INFO( 2 ), SEVERITY_WARN( 3 ), SEVERITY_ERROR( 4 ), SEVERITY_CRITICAL( 5 );

            private final int value;

            AppEventLogSeverityType( int value )
            {
                this.value = value;
            }

            @Override
            public int getValue()
            {
                return value;
            }
        }

        /**
         * Action payload: an INT32 duration, a Boolean aborted, an action_name and four repeated
         * lists. Two of those lists hold whole ClientBeaconRecord instances, which is how records
         * nest inside records.
         */
        public static final class AppActionData extends Message
        {

            public static final Integer DEFAULT_DURATION = 0;
            public static final Boolean DEFAULT_ABORTED = false;
            public static final String DEFAULT_ACTION_NAME = "";
            /**
             * Four empty-list defaults, one per repeated field, none applied by the constructor.
             */
            public static final List<ClientBeaconRecord> DEFAULT_API_NETWORK_REQUESTS = Collections.emptyList();
            public static final List<ClientBeaconRecord> DEFAULT_API_UNFINISHED_REQUESTS = Collections.emptyList();
            public static final List<ApiCustomTimerData> DEFAULT_API_CUSTOM_TIMER_DATA = Collections.emptyList();
            public static final List<ApiCustomMetricData> DEFAULT_API_CUSTOM_METRIC_DATA = Collections.emptyList();

            @ProtoField( tag = 1, type = Datatype.INT32 )
            public final Integer duration;

            @ProtoField( tag = 2, type = Datatype.BOOL )
            public final Boolean aborted;

            @ProtoField( tag = 3, type = Datatype.STRING )
            public final String action_name;

            /**
             * Each element is a full ClientBeaconRecord, so an element may carry its own
             * AppActionData, and the nesting can go deeper.
             */
            @ProtoField( tag = 4, label = Label.REPEATED )
            public final List<ClientBeaconRecord> api_network_requests;

            @ProtoField( tag = 5, label = Label.REPEATED )
            public final List<ClientBeaconRecord> api_unfinished_requests;

            @ProtoField( tag = 6, label = Label.REPEATED )
            public final List<ApiCustomTimerData> api_custom_timer_data;

            @ProtoField( tag = 7, label = Label.REPEATED )
            public final List<ApiCustomMetricData> api_custom_metric_data;

            /**
             * All four lists go through immutableCopyOf; duration, aborted and action_name are
             * assigned directly.
             */
            private AppActionData( Builder builder )
            {
                super( builder );
                this.duration = builder.duration;
                this.aborted = builder.aborted;
                this.action_name = builder.action_name;
                this.api_network_requests = immutableCopyOf( builder.api_network_requests );
                this.api_unfinished_requests = immutableCopyOf( builder.api_unfinished_requests );
                this.api_custom_timer_data = immutableCopyOf( builder.api_custom_timer_data );
                this.api_custom_metric_data = immutableCopyOf( builder.api_custom_metric_data );
            }

            @Override
            public boolean equals( Object o )
            {
                if ( o == this )
                    return true;
                if ( !( o instanceof AppActionData ) )
                    return false;
                AppActionData o2 = ( AppActionData ) o;
                // Compares all seven fields. The two record lists are compared element by element
                // through ClientBeaconRecord.equals, which can recurse through nested actions.
                return equals( this.duration, o2.duration ) && equals( this.aborted, o2.aborted ) && equals( this.action_name, o2.action_name ) && equals( this.api_network_requests, o2.api_network_requests ) && equals( this.api_unfinished_requests, o2.api_unfinished_requests ) && equals( this.api_custom_timer_data, o2.api_custom_timer_data )
                        && equals( this.api_custom_metric_data, o2.api_custom_metric_data );
            }

            @Override
            public int hashCode()
            {
                int result = hashCode;
                if ( result == 0 )
                {
                    result = duration != null ? duration.hashCode() : 0;
                    result = result * 37 + ( aborted != null ? aborted.hashCode() : 0 );
                    result = result * 37 + ( action_name != null ? action_name.hashCode() : 0 );
                    // Each null list adds 1, matching an empty list. Nested records' hashes are
                    // computed, and cached, on the first call here.
                    result = result * 37 + ( api_network_requests != null ? api_network_requests.hashCode() : 1 );
                    result = result * 37 + ( api_unfinished_requests != null ? api_unfinished_requests.hashCode() : 1 );
                    result = result * 37 + ( api_custom_timer_data != null ? api_custom_timer_data.hashCode() : 1 );
                    result = result * 37 + ( api_custom_metric_data != null ? api_custom_metric_data.hashCode() : 1 );
                    hashCode = result;
                }
                return result;
            }

            /**
             * Builder for AppActionData; four of its seven setters pass lists through
             * checkForNulls.
             */
            public static final class Builder extends Message.Builder<AppActionData>
            {

                public Integer duration;

                public Boolean aborted;

                public String action_name;

                public List<ClientBeaconRecord> api_network_requests;

                public List<ClientBeaconRecord> api_unfinished_requests;

                public List<ApiCustomTimerData> api_custom_timer_data;

                public List<ApiCustomMetricData> api_custom_metric_data;

                public Builder()
                {
                }

                /**
                 * A null message leaves every field null. Otherwise the three scalars are carried
                 * over and the four lists go through copyOf.
                 */
                public Builder( AppActionData message )
                {
                    super( message );
                    if ( message == null )
                        return;
                    this.duration = message.duration;
                    this.aborted = message.aborted;
                    this.action_name = message.action_name;
                    this.api_network_requests = copyOf( message.api_network_requests );
                    this.api_unfinished_requests = copyOf( message.api_unfinished_requests );
                    this.api_custom_timer_data = copyOf( message.api_custom_timer_data );
                    this.api_custom_metric_data = copyOf( message.api_custom_metric_data );
                }

                public Builder duration( Integer duration )
                {
                    this.duration = duration;
                    return this;
                }

                public Builder aborted( Boolean aborted )
                {
                    this.aborted = aborted;
                    return this;
                }

                public Builder action_name( String action_name )
                {
                    this.action_name = action_name;
                    return this;
                }

                /**
                 * The list passes through checkForNulls before being stored; assigning the public
                 * field directly skips that step.
                 */
                public Builder api_network_requests( List<ClientBeaconRecord> api_network_requests )
                {
                    this.api_network_requests = checkForNulls( api_network_requests );
                    return this;
                }

                /**
                 * Same checkForNulls step for the unfinished-request records.
                 */
                public Builder api_unfinished_requests( List<ClientBeaconRecord> api_unfinished_requests )
                {
                    this.api_unfinished_requests = checkForNulls( api_unfinished_requests );
                    return this;
                }

                /**
                 * Same step for the ApiCustomTimerData list.
                 */
                public Builder api_custom_timer_data( List<ApiCustomTimerData> api_custom_timer_data )
                {
                    this.api_custom_timer_data = checkForNulls( api_custom_timer_data );
                    return this;
                }

                /**
                 * Same step for the ApiCustomMetricData list.
                 */
                public Builder api_custom_metric_data( List<ApiCustomMetricData> api_custom_metric_data )
                {
                    this.api_custom_metric_data = checkForNulls( api_custom_metric_data );
                    return this;
                }

                @Override
                public AppActionData build()
                {
                    // Each call yields a new AppActionData, whose constructor routes all four
                    // lists through immutableCopyOf.
                    return new AppActionData( this );
                }
            }
        }
    }
}
