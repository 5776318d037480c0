/*
 * Turns a series of detected motion activities into place visits, groups long visits into favorite
 * places, and labels places by type. buildPlaceVisits walks the activities and emits ENTER and
 * EXIT QUserPlace entries in the input's index order, using isSamePlace to decide whether the user
 * is still at the same spot. findFavoritePlaces pairs each ENTER with the EXIT just before it and
 * merges stays of 30 minutes or more by isSamePlace. It then scores each place as home or office
 * from how many stays cover night or working hours, and copies those types back onto unknown-typed
 * visits. placeTypeOf maps an AOI type code to a QUserPlace constant by integer prefix, and every
 * distance check goes through distanceMeters.
 */
package com.qihoo.srautosdk;

import android.location.Location;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.LocAddress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class PlaceUtils {
    /**
     * Flat-earth approximation: the longitude difference is scaled by the cosine of the mean
     * latitude, then Pythagoras on the radian deltas is multiplied by the Earth radius. Example:
     * two points on one meridian 0.001 degrees of latitude apart give 1.745e-5 rad × 6371000 ≈ 111
     * m. The error grows with distance, but the thresholds used here are 300 m or less.
     */
    public static double distanceMeters(Location loc1, Location loc2) {
        double lat1 = Math.toRadians(loc1.getLatitude());
        double lng1 = Math.toRadians(loc1.getLongitude());
        double lat2 = Math.toRadians(loc2.getLatitude());
        double lng2 = Math.toRadians(loc2.getLongitude());
        
        // An east-west leg shrinks toward the poles, so the longitude delta is multiplied by the
        // cosine of the mean latitude before it is combined with the latitude delta.
        double x = (lng2 - lng1) * Math.cos((lat1 + lat2) / 2);
        double y = (lat2 - lat1);
        //  地球半径（米）
        return Math.sqrt(x * x + y * y) * 6371000.0;
    }
    
    /**
     * Tests the code against each category in turn and returns the first match, or kPlaceUnknown
     * when none matches. The predicates compare integer prefixes: for an eight-digit code,
     * /1000000 keeps the leading two digits and /10000 the leading four. So some types take a
     * whole two-digit group and others a list of four-digit groups; a code of 0 matches nothing.
     */
    public static int placeTypeOf(int aoiTypeCode) {
        if (PlaceUtils.isSchool(aoiTypeCode)) {
            return QUserPlace.kPlaceSchool;
        } else if (PlaceUtils.isShopping(aoiTypeCode)) {
            return QUserPlace.kPlaceShopping;
        } else if (PlaceUtils.isHospital(aoiTypeCode)) {
            return QUserPlace.kPlaceHospital;
        } else if (PlaceUtils.isRailwayStation(aoiTypeCode)) {
            return QUserPlace.kPlaceRailwayStation;
        } else if (PlaceUtils.isAirport(aoiTypeCode)) { 
            return QUserPlace.kPlaceAirport;
        } else if (PlaceUtils.isHotel(aoiTypeCode)) {
            return QUserPlace.kPlaceHotel;
        } else if (PlaceUtils.isParkingLot(aoiTypeCode)) {
            return QUserPlace.kPlaceParkingLot;
        } else if (PlaceUtils.isSports(aoiTypeCode)) {
            return QUserPlace.kPlaceSports;
        } else if (PlaceUtils.isAttraction(aoiTypeCode)) {
            return QUserPlace.kPlaceAttraction;
        } else if (PlaceUtils.isRestaurant(aoiTypeCode)) {
            return QUserPlace.kPlaceRestaurant;
        } else if (PlaceUtils.isBusStation(aoiTypeCode)) {
            return QUserPlace.kPlaceBusStation;
        } else if (PlaceUtils.isSubwayStation(aoiTypeCode)) {
            return QUserPlace.kPlaceSubwayStation;
        } else if (PlaceUtils.isGasStation(aoiTypeCode)) {
            return QUserPlace.kPlaceGasStation;
        } else if (PlaceUtils.isEntertainment(aoiTypeCode)) {
            return QUserPlace.kPlaceEntertainment;
        } else if (PlaceUtils.isMuseum(aoiTypeCode)) {
            return QUserPlace.kPlaceMuseum;
        } else if (PlaceUtils.isGovernment(aoiTypeCode)) {
            return QUserPlace.kPlaceGovernment;
        } else if (PlaceUtils.isSpa(aoiTypeCode)) {
            return QUserPlace.kPlaceSPA;
        } else if (PlaceUtils.isCarService(aoiTypeCode)) {
            return QUserPlace.kPlaceCarService;
        } else if (PlaceUtils.isBuilding(aoiTypeCode)) {
            return QUserPlace.kPlaceBuilding;
        } else if (PlaceUtils.isBank(aoiTypeCode)) {
            return QUserPlace.kPlaceBank;
        } else if (PlaceUtils.isAgency(aoiTypeCode)) {
            return QUserPlace.kPlaceAgency;
        } else if (PlaceUtils.isLogistics(aoiTypeCode)) {
            return QUserPlace.kPlaceLogistics;
        } else if (PlaceUtils.isTelecom(aoiTypeCode)) {
            return QUserPlace.kPlaceTelecom;
        } else {
            return QUserPlace.kPlaceUnknown;
        }
    }
    
    private static boolean isAgency(int aoiTypeCode) {
        return aoiTypeCode / 10000 == 2406;
    }

    private static boolean isAirport(int aoiTypeCode) {
        return (aoiTypeCode / 10000 == 1901);
    }

    private static boolean isAttraction(int aoiTypeCode) {
        return (aoiTypeCode / 1000000 == 16);
    }

    private static boolean isBank(int aoiTypeCode) {
        return (aoiTypeCode / 1000000 == 22);
    }

    private static boolean isBuilding(int aoiTypeCode) {
        return (aoiTypeCode / 1000000 == 21);
    }

    private static boolean isBusStation(int aoiTypeCode) {
        return (aoiTypeCode / 10000 == 1903 || aoiTypeCode / 10000 == 1916);
    }

    private static boolean isCarService(int aoiTypeCode) {
        // Accepts four-digit prefixes from two different two-digit groups; every listed prefix
        // maps to the same car-service type.
        return (aoiTypeCode / 10000 == 2009 || aoiTypeCode / 10000 == 2013
                || aoiTypeCode / 10000 == 2014 || aoiTypeCode / 10000 == 2015
                || aoiTypeCode / 10000 == 2016 || aoiTypeCode / 10000 == 2017
                || aoiTypeCode / 10000 == 2018 || aoiTypeCode / 10000 == 2021 || aoiTypeCode / 10000 == 2407);
    }

    private static boolean isEntertainment(int aoiTypeCode) {
        return (aoiTypeCode / 10000 == 1304 || aoiTypeCode / 10000 == 1305
                || aoiTypeCode / 10000 == 1306 || aoiTypeCode / 10000 == 1307
                || aoiTypeCode / 10000 == 1308 || aoiTypeCode / 10000 == 1309
                || aoiTypeCode / 10000 == 1310 || aoiTypeCode / 10000 == 1311
                || aoiTypeCode / 10000 == 1312 || aoiTypeCode / 10000 == 1316 || aoiTypeCode / 10000 == 1317);
    }

    private static boolean isGasStation(int aoiTypeCode) {
        return aoiTypeCode / 10000 == 2005 || aoiTypeCode / 10000 == 2006
                || aoiTypeCode / 10000 == 2007 || aoiTypeCode / 10000 == 2008;
    }

    private static boolean isGovernment(int aoiTypeCode) {
        return (aoiTypeCode / 1000000 == 18);
    }

    private static boolean isHospital(int aoiTypeCode) {
        return (aoiTypeCode / 1000000 == 17);
    }

    private static boolean isHotel(int aoiTypeCode) {
        return (aoiTypeCode / 1000000 == 12);
    }

    private static boolean isLogistics(int aoiTypeCode) {
        return aoiTypeCode / 10000 == 2410 || aoiTypeCode / 10000 == 2414 || aoiTypeCode / 10000 == 2020;
    }

    private static boolean isMuseum(int aoiTypeCode) {
        return (aoiTypeCode / 10000 == 1502 || aoiTypeCode / 10000 == 1503
                || aoiTypeCode / 10000 == 1504 || aoiTypeCode / 10000 == 1505
                || aoiTypeCode / 10000 == 1506 || aoiTypeCode / 10000 == 1507 || aoiTypeCode / 10000 == 1508);
    }
    
    private static boolean isParkingLot(int aoiTypeCode) {
        return aoiTypeCode / 10000 == 2004;
    }

    private static boolean isRailwayStation(int aoiTypeCode) {
        return (aoiTypeCode / 10000 == 1902);
    }

    private static boolean isRestaurant(int aoiTypeCode) {
        return (aoiTypeCode / 1000000 == 11);
    }

    private static boolean isSpa(int aoiTypeCode) {
        return aoiTypeCode / 10000 == 1313 || aoiTypeCode / 10000 == 1314
                || aoiTypeCode / 10000 == 1315;
    }

    private static boolean isSchool(int aoiTypeCode) {
        return aoiTypeCode / 10000 == 1509 || aoiTypeCode / 10000 == 1510
                || aoiTypeCode / 10000 == 1511 || aoiTypeCode / 10000 == 1512
                || aoiTypeCode / 10000 == 1514 || aoiTypeCode / 10000 == 1515;
    }
    
    private static boolean isShopping(int aoiTypeCode) {
        return (aoiTypeCode / 1000000 == 14);
    }

    private static boolean isSports(int aoiTypeCode) {
        return aoiTypeCode / 10000 == 1301 || aoiTypeCode / 10000 == 1302
                || aoiTypeCode / 10000 == 1303;
    }

    private static boolean isSubwayStation(int aoiTypeCode) {
        return (aoiTypeCode / 10000 == 1905);
    }

    private static boolean isTelecom(int aoiTypeCode) {
        return (aoiTypeCode / 10000 == 2408 || aoiTypeCode / 10000 == 2413);
    }
    
    /**
     * Expects a visit list shaped like buildPlaceVisits output, where an EXIT sits directly before
     * the ENTER of the same stay and its time is later. Null input gives null, and a list with no
     * qualifying pair gives an empty list. The types and confidences are written through
     * getPlace(), and the last pass also sets types on the input visits themselves.
     */
    public static List<QFavoritePlace> findFavoritePlaces(List<QDetectedResult> visits) {
        if (visits == null) {
            return null;
        }
        
        List<QFavoritePlace> places = new ArrayList<QFavoritePlace>();
        for (int i = 0; i < visits.size(); ++i) {
            // Category 1 marks a QUserPlace; other results, such as category 0 motion activities,
            // are skipped.
            if (visits.get(i).getCategory() == 1) {
                QUserPlace place = (QUserPlace)visits.get(i); 
                if (place.getStatus() == QUserPlace.kStatusEnter) {
                    long startTime = place.getTime();
                    QUserPlace prevPlace = null;
                    // The neighbouring entry counts as this stay's end only if its status is EXIT;
                    // an ENTER with no EXIT before it, such as a visit still in progress, yields
                    // no stay.
                    if (i - 1 > 0 && visits.get(i - 1).getStatus() == QUserPlace.kStatusExit) {
                        prevPlace = (QUserPlace)visits.get(i - 1);
                    }
                    
                    if (prevPlace != null) {
                        // Exit time minus enter time. With an ENTER at 08:00 and its EXIT at 08:20
                        // the stay is 20 minutes, and the 30-minute floor below drops it.
                        long stayedTime = prevPlace.getTime() - startTime;
                        if (stayedTime < 30L * 60L * 1000L) {
                            continue;
                        }
                        
                        QFavoritePlace favoritePlace = null;
                        if (places.size() != 0) {
                            boolean found = false;
                            
                            // Linear search for a saved place that isSamePlace matches; the first
                            // match absorbs the stay and the loop breaks, so a stay joins at most
                            // one favorite.
                            for (int j = 0; j < places.size(); j++) {
                                QFavoritePlace favoritePlaceSaved = places.get(j);
                                QUserPlace placeSaved = favoritePlaceSaved.getPlace();
                                
                                if (isSamePlace(placeSaved, place)) {
                                    favoritePlaceSaved.addStayedTime(startTime, stayedTime);
                                    found = true;
                                    
                                    // The stored place is swapped for one that has indoor location
                                    // data, so later isSamePlace checks and the returned place use
                                    // that record.
                                    if (hasIndoorLocation(place) && !hasIndoorLocation(placeSaved)) {
                                        favoritePlaceSaved.setPlace(place);
                                    }
                                    
                                    break;
                                }
                            }
                            if (!found) {
                                favoritePlace = new QFavoritePlace(place);
                                favoritePlace.addStayedTime(startTime, stayedTime);
                                places.add(favoritePlace);
                            }
                        } else {
                            favoritePlace = new QFavoritePlace(place);
                            favoritePlace.addStayedTime(startTime, stayedTime);
                            places.add(favoritePlace);
                        }
                    }
                }
            }
        }
        
        // A single clock read, so every place ages against the same instant.
        long now = System.currentTimeMillis();
        // 计算place的置信度
        for (QFavoritePlace favoritePlace : places) {
            int nightStayedDays = 0;
            int dayTimeStayedDays = 0;
            long totalStayedTime = 0;
            // Each range is one stay, and the night and daytime tests are independent, so a long
            // stay can count toward both totals.
            for (QFavoritePlace.QTimeRange range : favoritePlace.getStayedTime()) {                
                if (isNightStay(range)) {
                    nightStayedDays++;
                }
                if (isDaytimeStay(range)) {
                    dayTimeStayedDays++;
                }
                totalStayedTime += range.duration;
            }
            
            // Branches run from clearest to weakest evidence. Nights only means home at 50 + 5 per
            // night (4 nights → 70), and daytime only means office the same way. A mixed place
            // with more than a 3:1 lead takes 10 off per opposite stay (4 nights, 1 day → 60).
            // Otherwise more than one night still means home at 50 + 2 per night (3 nights, 2 days
            // → 56). Anything else keeps its type and scores 0.5 per whole hour stayed (10 h →
            // 55).
            int confidence = 0;
            if (nightStayedDays >= 1 && dayTimeStayedDays == 0) {
                favoritePlace.getPlace().setType(QUserPlace.kPlaceHome);
                confidence = 50 + 5 * nightStayedDays;
            } else if (dayTimeStayedDays >= 1 && nightStayedDays == 0) {
                favoritePlace.getPlace().setType(QUserPlace.kPlaceOffice);
                confidence = 50 + 5 * dayTimeStayedDays;
            } else if (nightStayedDays > 1 && nightStayedDays > dayTimeStayedDays * 3) {
                favoritePlace.getPlace().setType(QUserPlace.kPlaceHome);    
                confidence = 50 + 5 * nightStayedDays - 10 * dayTimeStayedDays;
            } else if (dayTimeStayedDays > 1 && dayTimeStayedDays > nightStayedDays * 3) {
                favoritePlace.getPlace().setType(QUserPlace.kPlaceOffice);
                confidence = 50 + 5 * dayTimeStayedDays - 10 * nightStayedDays;
            } else if (nightStayedDays > 1) {
                favoritePlace.getPlace().setType(QUserPlace.kPlaceHome);
                confidence = 50 + 2 * nightStayedDays;
            } else {
                //  更多情况下依据总滞留时间来依据置信度
                confidence = (int) (50 + (int)(totalStayedTime / 3600000) * 0.5);
            }
            
            // The cap at 95 is applied before the age decay, so even strong evidence loses points
            // as it ages.
            confidence = confidence > 95 ? 95 : confidence;
            
            //  每过1天，置信度减3
            confidence -= Math.max(0, (int)(((now - favoritePlace.getPlace().getTime()) / (1000 * 3600 * 24)) - 1)) * 3;
            // The decay above counts whole days since the stored place's time, allows one grace
            // day, and takes three points for each remaining day: 5 days old removes (5 − 1) × 3 =
            // 12, so 70 becomes 58. This floor then keeps every confidence at 30 or more.
            confidence = confidence < 30 ? 30 : confidence;
            
            favoritePlace.getPlace().setConfidence(confidence);
        }
        
        //  依据检测到的常访问地点修正用户到访地点的类型
        for (QDetectedResult visit : visits) {
            // A visit that isSamePlace ties to a favorite and is still typed unknown takes that
            // favorite's type and stops scanning. A visit with a known type is left unchanged but
            // keeps being compared with the remaining favorites.
            for (int i = 0; i < places.size(); i++) {
                QFavoritePlace favoritePlace = places.get(i);
                if (isSamePlace(favoritePlace.getPlace(), visit)) {
                    QUserPlace place = (QUserPlace)visit;
                    if (place.getType() == QUserPlace.kPlaceUnknown) {
                        place.setType(favoritePlace.getPlace().getType());
                        break;
                    }
                }
            }
        }
        
        return places;
    }
    
    /**
     * True only for a non-null place whose indoor location is non-null and non-empty.
     */
    private static boolean hasIndoorLocation(QUserPlace place) {
        return place != null && place.getIndoorLocation() != null && !place.getIndoorLocation().isEmpty();
    }
    
    /**
     * Weekends and October 1–7 count as non-working days. Calendar.MONTH is zero-based, hence 9
     * for October.
     */
    private static boolean isHoliday(Calendar c) {
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); 
        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
            return true;
        }
        
        //  10月1日至7日也视为假期
        final int kMonthOctober = 9;
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (month == kMonthOctober) {
            if (day >= 1 && day <= 7) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Uses the device's default time zone; 22:00 through 06:59 counts as night, a wider window
     * than isNightStay's 23:00–06:59.
     */
    private static boolean isNightTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        
        int hour = c.get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour <= 6;
    }
    
    /**
     * Decides whether two results refer to the same place. Checks run from strongest to weakest. A
     * match on both the AOI address and the detail succeeds regardless of distance. Every later rule needs the two
     * points to be within 300 m, and each rule narrows further. Null inputs, null addresses, or
     * missing locations give false.
     */
    public static boolean isSamePlace(QDetectedResult place1, QDetectedResult place2) {
        if (place1 == null || place2 == null || place1.getAddress() == null || place2.getAddress() == null) {
            return false;
        }
       
        LocAddress address1 = place1.getAddress();
        LocAddress address2 = place2.getAddress();
        
        if (address1 == null || address2 == null) {
            return false;
        }
        
        if (address1.getAoiAddress() != null && !address1.getAoiAddress().isEmpty() && 
                address1.getAoiAddress().equals(address2.getAoiAddress()) && 
                address1.getDetail() != null && !address1.getDetail().isEmpty() && 
                address1.getDetail().equals(address2.getDetail())) {
            return true;
        }
        
        // From here on, a missing location on either side ends in false, because isWithinDistance
        // returns false for null.
        if (!isWithinDistance(place1.getLocation(), 300, place2.getLocation())) {
            return false;
        }
        
        if (address1.getAoiAddress() != null && !address1.getAoiAddress().isEmpty() && 
                address1.getAoiAddress().equals(address2.getAoiAddress())) {
            return true;
        }
        
        // A full structured address match, from country down to street number and adcode, still
        // needs an equal non-empty detail. It differs from the next rule only in allowing up to
        // 300 m instead of 150 m.
        if (address1.getCountry().equals(address2.getCountry()) && 
                address1.getProvince().equals(address2.getProvince()) && 
                address1.getCity().equals(address2.getCity()) && 
                address1.getDistrict().equals(address2.getDistrict()) && 
                address1.getStreet().equals(address2.getStreet()) && 
                address1.getStreetNumber().equals(address2.getStreetNumber()) && 
                address1.adcode.equals(address2.adcode)) {
            if (address1.getDetail() != null && !address1.getDetail().isEmpty() && address1.getDetail().equals(address2.getDetail())) {
                return true;
            }
        }
        
        // 100*1.5 is 150 m, half the outer 300 m limit.
        if (address1.getDetail() != null && !address1.getDetail().isEmpty() && 
                address1.getDetail().equals(address2.getDetail()) && 
                isWithinDistance(place1.getLocation(), 100*1.5, place2.getLocation())) {
            return true;
        }
        
        // Night fallback: when both results fall in isNightTime's window, being less than 90 m
        // (100*0.9) apart is enough, with no address match needed.
        boolean isNight = isNightTime(place1.getTime()) && isNightTime(place2.getTime());
        if (isNight) {
            if (isWithinDistance(place1.getLocation(), 100*0.9, place2.getLocation())) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Samples the stay once per hour from its exact start time and counts samples whose hour is 10
     * to 17 (strict bounds on 9 and 18) on a non-holiday; more than 3 such samples make a daytime
     * stay. Example: a Monday stay from 09:30 to 15:30 samples 09:30 (no), then 10:30 through
     * 14:30 (5 yes), so the result is true. A stay of 3 hours or less gives at most 3 samples and
     * never qualifies.
     */
    private static boolean isDaytimeStay(QFavoritePlace.QTimeRange range) {
        final int kWorkingHourBegin = 9;
        final int kWorkingHourEnd = 18;
        
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(range.startTime);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(range.startTime + range.duration);
        
        int hours = 0;
        while (c.before(end)) {
            int hour = c.get(Calendar.HOUR_OF_DAY);
            
            if (hour > kWorkingHourBegin && hour < kWorkingHourEnd && !isHoliday(c)) {
                hours++;
            }
            
            c.add(Calendar.HOUR_OF_DAY, 1);
        }
        
        if (hours > 3) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Uses the same hourly sampling as isDaytimeStay, counting samples from 23:00 through 06:59
     * with no holiday exception; more than 5 are needed. Example: a stay from 22:00 to 07:00
     * samples 22 (no), then 23 through 06 (8 yes), so the result is true. A stay of 5 hours or
     * less can never qualify.
     */
    private static boolean isNightStay(QFavoritePlace.QTimeRange range) {
        final int kNightTimeBegin = 23;
        final int kNightTimeEnd = 7;
        int hours = 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(range.startTime);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(range.startTime + range.duration);
        
        while (c.before(end)) {
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour >= kNightTimeBegin || hour < kNightTimeEnd) {
                hours++;
            }
            c.add(Calendar.HOUR_OF_DAY, 1);
        }
        
        if (hours > 5) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Walks the activities from the last index to the first and prepends each new entry, so the
     * output keeps the input's index order. Activities that isSamePlace ties to the head ENTER
     * collect in windowMotionActivities. When a different place appears, the window closes: a
     * one-activity visit is discarded, and a longer one has its ENTER moved to the window's mean
     * position and gets an EXIT stamped from the window's last activity. Null input gives null,
     * and only category 0 activities are considered.
     */
    public static List<QDetectedResult> buildPlaceVisits(List<QDetectedResult> motionActivities) {
        if (motionActivities == null) {
            return null;
        }
        
        List<QDetectedResult> places = new ArrayList<QDetectedResult>();
        List<QDetectedResult> windowMotionActivities = new ArrayList<QDetectedResult>();
        for (int i = motionActivities.size() - 1; i >= 0; i--) {
            if (motionActivities.get(i).getCategory() != 0) {
                continue;
            }
            
            QMotionActivity a = (QMotionActivity) motionActivities.get(i);
            
            Location location = a.getLocation();
            // Activities without a usable fix (null, or a latitude or longitude of exactly 0) emit
            // nothing. They still join the window at the bottom of the loop, so they count toward
            // its size.
            if (location != null && (location.getLatitude() != 0 && location.getLongitude() != 0)) {
                QUserPlace p = null;
                if (places.size() == 0) {
                    p = new QUserPlace(QUserPlace.kPlaceUnknown, a.getConfidence(), a.getTime(), a.getLocation());
                } else {
                    QDetectedResult prevResult = places.get(0);
                    // Every branch that changes places ends by prepending an ENTER, so at this
                    // point the head is always the current place's ENTER.
                    if (isSamePlace(a, prevResult)) {
                        windowMotionActivities.add(a);
                        continue;
                    } else if (prevResult.getCategory() == 1 && windowMotionActivities.size() == 1) {
                        //  中心点内只有一次活动时，舍弃之前的地点
                        places.remove(0);
                    } else if (prevResult.getCategory() == 1 && windowMotionActivities.size() > 1) {
                        //  需要在一中心点内的位置活动中抽取EXIT时，进行更新
                        QUserPlace exitPlace = (QUserPlace) prevResult;
                        
                        // The average skips window members without a location. The result
                        // overwrites the location object of the ENTER at the head, changing that
                        // ENTER in place.
                        double avgLatitude = 0;
                        double avgLongitude = 0;
                        int size = 0;
                        for (int k = 0; k < windowMotionActivities.size(); k++) {
                            QDetectedResult aa = windowMotionActivities.get(k);
                            if (aa.getLocation() == null) {
                                continue;
                            }
                            
                            avgLatitude += aa.getLocation().getLatitude();
                            avgLongitude += aa.getLocation().getLongitude();
                            size++;
                        }
                        
                        Location loc = exitPlace.getLocation();
                        loc.setLatitude(avgLatitude / size);
                        loc.setLongitude(avgLongitude / size);
                        exitPlace.setLocation(loc);
                      
                        // The EXIT takes its time, confidence, location and address from the last
                        // activity still at the old place, which is the one processed just before
                        // a.
                        prevResult = windowMotionActivities.get(windowMotionActivities.size() - 1);
                        p = new QUserPlace(QUserPlace.kPlaceUnknown, prevResult.getConfidence(), prevResult.getTime(), prevResult.getLocation());
                        p.setStatus(QUserPlace.kStatusExit);    
                        if (prevResult.getAddress() != null) {
                            p.setAddress(prevResult.getAddress().toJson().toString());
                        }
                        places.add(0, p);
                    }
                    // The new place's ENTER comes from a, the first activity that isSamePlace did
                    // not tie to the old place.
                    p = new QUserPlace(QUserPlace.kPlaceUnknown, a.getConfidence(), a.getTime(), a.getLocation());
                }
                
                p.setStatus(QUserPlace.kStatusEnter);
                p.setAddress(a.getAddrJSONString());
                p.setIndoorLocation(a.getIndoorLocation());
                p.setIndoorPOI(a.getIndoorPOI());
                places.add(0, p);
                
                // The window starts fresh; a itself is added at the end of the loop, so it becomes
                // the window's first member.
                windowMotionActivities.clear();
            }
            
            windowMotionActivities.add(a);
        }
        
        return places;
    }
    
    /**
     * True only when the distance is strictly less than meters; a null location on either side
     * gives false.
     */
    public static boolean isWithinDistance(Location l1, double meters, Location l2) {
        if (l1 != null && l2 != null) {
            double dist = distanceMeters(l2, l1);
            if (dist < meters) { 
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
